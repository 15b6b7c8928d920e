package de.braretix.mobile.gateway.people.model.remote

/**
 * A profile found by the people API's name search.
 */
data class PeopleApiProfile(
    val id: String,
    val fullName: String,
    val publicImageUrl: String?,
)
