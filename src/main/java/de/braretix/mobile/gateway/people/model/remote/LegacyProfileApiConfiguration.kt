package de.braretix.mobile.gateway.people.model.remote

/**
 * What of a profile the current user may edit, and the sections with their attributes.
 */
data class LegacyProfileApiConfiguration(
    val mayEditTitle: Boolean,
    val mayEditFirstName: Boolean,
    val mayEditLastName: Boolean,
    val mayEditAdditionalTitle: Boolean,
    val mayEditBirthday: Boolean,
    val sections: List<LegacyProfileApiSectionConfiguration>,
)
