/*
 * Sends a profile update as a blocking HTTP PUT to a remote people API and returns the profile
 * details from the response. The target URI joins the configured base URL, a fixed API path and
 * the profile ID.
 */
package de.braretix.mobile.gateway.people.service

import de.braretix.mobile.gateway.people.model.remote.LegacyMobilePeopleProfileDetails
import de.braretix.mobile.gateway.people.model.remote.LegacyMobilePeopleUpdatedProfileData
import de.braretix.mobile.gateway.util.buildUri
import de.braretix.mobile.gateway.util.mapErrorToHttp
import de.braretix.mobile.gateway.util.notNull
import kotlinx.coroutines.reactor.awaitSingleOrNull
import kotlinx.coroutines.runBlocking
import org.springframework.beans.factory.annotation.Value
import org.springframework.core.ParameterizedTypeReference
import org.springframework.stereotype.Service
import org.springframework.web.reactive.function.client.WebClient
import reactor.core.publisher.Mono
import java.net.URI

@Service
internal class LegacyMobilePeopleApiGatewayService(
    @Value("\${just.toro.baseUrl}") private val toroBaseUrl: String,
    private val webClient: WebClient
) {
    fun updateProfile(
            profileId: String,
            updatedProfile: LegacyMobilePeopleUpdatedProfileData): LegacyMobilePeopleProfileDetails {
        // runBlocking makes the calling thread wait for the reactive call, so this method can
        // return a plain value. awaitSingleOrNull gives null when the response has no body.
        val updatedProfileDetails = runBlocking {
            webClient.put()
                    .uri(updateProfileUri(profileId))
                    .body(Mono.just(updatedProfile), LegacyMobilePeopleUpdatedProfileData::class.java)
                    .retrieve()
                    .bodyToMono(object : ParameterizedTypeReference<LegacyMobilePeopleProfileDetails>() {})
                    .mapErrorToHttp()
                    .awaitSingleOrNull()
        }
        return notNull(updatedProfileDetails)
    }

    /**
     * With profileId 42 the path ends in /mobile/api/v1/people/42. The ID is inserted unchanged,
     * and a trailing slash on the base URL would produce a double slash.
     */
    private fun updateProfileUri(profileId: String): URI =
            buildUri("$toroBaseUrl$MOBILE_PEOPLE_API_BASE/$profileId")

    companion object {
        private const val MOBILE_PEOPLE_API_BASE = "/mobile/api/v1/people"
    }
}
