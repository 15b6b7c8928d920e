/*
 * Sends a DELETE to the given URI, suspends until the reply arrives, and returns it as a
 * LegacyProfileApiProfile checked by notNull.
 */
package de.braretix.mobile.gateway.people.service

import de.braretix.mobile.gateway.people.model.remote.LegacyProfileApiProfile
import de.braretix.mobile.gateway.util.mapErrorToHttp
import de.braretix.mobile.gateway.util.notNull
import java.net.URI
import kotlinx.coroutines.reactive.awaitSingle
import kotlinx.coroutines.reactor.awaitSingleOrNull
import org.springframework.web.reactive.function.client.WebClient

internal suspend fun deleteUserImageRequest(webClient: WebClient, uri: URI) = webClient.delete()
    .uri(uri)
    .retrieve()
    .let { responseSpec ->
        if (LegacyProfileApiProfile::class == Unit::class) {
            val response = responseSpec.toBodilessEntity()
                .mapErrorToHttp()
                .awaitSingle()

            Unit as LegacyProfileApiProfile
        } else {
            // An empty body yields null here, which then reaches notNull.
            responseSpec.bodyToMono(ProfileTypeReference())
                .mapErrorToHttp()
                .awaitSingleOrNull()
        }
    }.notNull()
