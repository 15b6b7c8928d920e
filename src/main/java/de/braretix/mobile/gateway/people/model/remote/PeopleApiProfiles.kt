package de.braretix.mobile.gateway.people.model.remote

/**
 * One page of the people API's search.
 */
data class PeopleApiProfiles(val rows: List<PeopleApiProfile>)
