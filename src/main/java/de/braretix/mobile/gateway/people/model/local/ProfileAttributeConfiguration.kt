/*
 * Converts attribute configurations from the legacy profile API into the local model. Each field
 * is copied one to one, except that name becomes key, values becomes allowedValues, and the type
 * goes through the enum mapping.
 */
package de.braretix.mobile.gateway.people.model.local

import de.braretix.mobile.gateway.people.model.local.ProfileAttributeType.Companion.toProfileAttributeType
import de.braretix.mobile.gateway.people.model.remote.LegacyProfileApiAttributeConfiguration

data class ProfileAttributeConfiguration(
    val key: String,
    val type: ProfileAttributeType,
    val required: Boolean,
    val multiple: Boolean,
    val maxLength: Int,
    val readOnly: Boolean,
    val allowedValues: List<String>
) {
    companion object {
        fun List<LegacyProfileApiAttributeConfiguration>.toProfileAttributeConfigurations() =
            map { it.toProfileAttributeConfiguration() }

        /**
         * Arguments are positional, so their order must follow the constructor; swapping
         * same-typed Booleans would compile silently.
         */
        private fun LegacyProfileApiAttributeConfiguration.toProfileAttributeConfiguration() =
            ProfileAttributeConfiguration(
                name,
                type.toProfileAttributeType(),
                required,
                multiple,
                maxLength,
                readOnly,
                values
            )
    }
}
