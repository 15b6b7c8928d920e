package de.braretix.mobile.gateway.people.model.remote

/**
 * What the people API's search looks for.
 */
enum class PeopleApiSearchType {
    /**
     * The only kind of search the people API is asked for.
     */
    PROFILE
}
