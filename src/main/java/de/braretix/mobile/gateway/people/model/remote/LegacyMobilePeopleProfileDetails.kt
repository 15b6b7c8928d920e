package de.braretix.mobile.gateway.people.model.remote

/**
 * A profile's names and titles as the mobile people API answers an update.
 */
data class LegacyMobilePeopleProfileDetails(
    val id: String,
    val fullName: String,
    val firstName: String,
    val lastName: String,
    val title: String?,
    val additionalTitle: String?,
)
