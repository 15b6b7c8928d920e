/*
 * Builds the local profile configuration from the legacy API configuration. Each edit permission
 * is gated on one caller-supplied flag, and the sections list goes through the section mapping.
 */
package de.braretix.mobile.gateway.people.model.local

import de.braretix.mobile.gateway.people.model.local.ProfileSectionConfiguration.Companion.toProfileSectionConfigurations
import de.braretix.mobile.gateway.people.model.remote.LegacyProfileApiConfiguration

data class ProfileConfiguration(
    val mayEditImage: Boolean,
    val mayEditTitle: Boolean,
    val mayEditFirstName: Boolean,
    val mayEditLastName: Boolean,
    val mayEditAdditionalTitle: Boolean,
    val mayEditBirthday: Boolean,
    val sections: List<ProfileSectionConfiguration>
) {
    /**
     * mayEditImage takes editProfileAllowed directly rather than any legacy field. For example,
     * editProfileAllowed false yields all six flags false, whatever the API sent.
     */
    companion object {
        // Every edit permission additionally requires the global edit-profile permission
        fun LegacyProfileApiConfiguration.toProfileConfiguration(editProfileAllowed: Boolean) =
            ProfileConfiguration(
                editProfileAllowed,
                editProfileAllowed && mayEditTitle,
                editProfileAllowed && mayEditFirstName,
                editProfileAllowed && mayEditLastName,
                editProfileAllowed && mayEditAdditionalTitle,
                editProfileAllowed && mayEditBirthday,
                sections.toProfileSectionConfigurations()
            )
    }
}
