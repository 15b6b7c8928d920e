package de.braretix.mobile.gateway.people.model.remote

/**
 * The names and titles of a profile as they are to be after the update.
 */
data class LegacyMobilePeopleUpdatedProfileData(
    val title: String?,
    val firstName: String,
    val lastName: String,
    val additionalTitle: String?,
)
