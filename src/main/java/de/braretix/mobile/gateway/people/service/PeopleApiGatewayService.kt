/*
 * Fetches profile suggestions from the people service's name search and returns the decoded rows
 * to a blocking caller. suggestProfiles builds the URI from the configured base URL and paging
 * arguments, then runs a GET through the injected WebClient. It waits for the result inside
 * runBlocking.
 */
package de.braretix.mobile.gateway.people.service

import de.braretix.mobile.gateway.people.model.remote.PeopleApiProfile
import de.braretix.mobile.gateway.people.model.remote.PeopleApiProfiles
import de.braretix.mobile.gateway.people.model.remote.PeopleApiSearchType
import de.braretix.mobile.gateway.util.buildUri
import de.braretix.mobile.gateway.util.mapErrorToHttp
import de.braretix.mobile.gateway.util.notNull
import kotlinx.coroutines.reactor.awaitSingleOrNull
import kotlinx.coroutines.runBlocking
import org.springframework.beans.factory.annotation.Value
import org.springframework.stereotype.Service
import org.springframework.web.reactive.function.client.WebClient
import org.springframework.web.reactive.function.client.bodyToMono

@Service
class PeopleApiGatewayService(
    @Value("\${just.people.api.url}") private val peopleApiUrl: String,
    private val webClient: WebClient,
) {

    /**
     * runBlocking holds the calling thread until the response arrives or fails. Rows are read only
     * after notNull has received the awaited body.
     */
    fun suggestProfiles(query: String?, offset: Int, limit: Int): List<PeopleApiProfile> =
        runBlocking {
            webClient
                .get()
                .uri(suggestProfilesUri(query, offset, limit))
                .retrieve()
                .bodyToMono<PeopleApiProfiles>()
                .mapErrorToHttp()
                .awaitSingleOrNull().notNull().rows
        }

    private fun suggestProfilesUri(query: String?, offset: Int, limit: Int) =
        buildUri("$peopleApiUrl/search/names", buildMap {
            // Offset and limit are passed on as given, without range checks.
            put("offset", offset)
            put("limit", limit)
            // Every request uses the PROFILE search type.
            put("type", PeopleApiSearchType.PROFILE)
            // The query parameter is added only when query is non-null. A null query sends just
            // offset, limit and type.
            query?.let { put("query", it) }
        })
}
