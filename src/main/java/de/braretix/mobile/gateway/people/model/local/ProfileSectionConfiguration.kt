package de.braretix.mobile.gateway.people.model.local

import de.braretix.mobile.gateway.people.model.local.ProfileAttributeConfiguration.Companion.toProfileAttributeConfigurations
import de.braretix.mobile.gateway.people.model.local.ProfileSectionType.Companion.toProfileSectionType
import de.braretix.mobile.gateway.people.model.remote.LegacyProfileApiSectionConfiguration

/**
 * A configuration of a profile section
 * @property key The key that uniquely identifies this profile section
 * @property multiple If users are allowed to add multiple profile blocks to this section
 * @property type The profile section type
 * @property attributes The list of attribute configurations that the user is allowed to edit
 */
data class ProfileSectionConfiguration(
    val key: String,
    val multiple: Boolean,
    val type: ProfileSectionType,
    val attributes: List<ProfileAttributeConfiguration>
) {
    companion object {
        /**
         * Keeps the input order and size; an empty list gives an empty list.
         */
        fun List<LegacyProfileApiSectionConfiguration>.toProfileSectionConfigurations():
                List<ProfileSectionConfiguration> =
            map { it.toProfileSectionConfiguration() }

        /**
         * The remote section's name becomes the key, so keys are unique only as far as the remote
         * names are unique.
         */
        private fun LegacyProfileApiSectionConfiguration.toProfileSectionConfiguration() =
            ProfileSectionConfiguration(
                name,
                multiple,
                type.toProfileSectionType(),
                attributes.toProfileAttributeConfigurations()
            )
    }
}
