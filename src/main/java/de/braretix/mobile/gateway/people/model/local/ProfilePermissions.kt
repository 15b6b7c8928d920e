/*
 * Holds a profile's chat and edit flags; the internal constructor leaves profilePermissionsOf as
 * the builder outside the module, mapping each argument one to one.
 */
package de.braretix.mobile.gateway.people.model.local

data class ProfilePermissions internal constructor(val chatWith: Boolean, val editProfile: Boolean) {

    companion object {

        fun profilePermissionsOf(
            canBeChattedWith: Boolean,
            isEditProfileAllowed: Boolean
        ): ProfilePermissions {
            return ProfilePermissions(chatWith = canBeChattedWith, editProfile = isEditProfileAllowed)
        }

    }

}
