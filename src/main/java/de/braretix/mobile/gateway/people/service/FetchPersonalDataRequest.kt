/*
 * Sends a GET to the given URI, suspends until the reply is decoded into a
 * LegacyProfilePersonalData, and passes that result through notNull.
 */
package de.braretix.mobile.gateway.people.service

import de.braretix.mobile.gateway.people.model.remote.LegacyProfilePersonalData
import de.braretix.mobile.gateway.util.mapErrorToHttp
import de.braretix.mobile.gateway.util.notNull
import java.net.URI
import kotlinx.coroutines.reactive.awaitSingle
import kotlinx.coroutines.reactor.awaitSingleOrNull
import org.springframework.web.reactive.function.client.WebClient

internal suspend fun fetchPersonalDataRequest(webClient: WebClient, uri: URI) = webClient.get()
    .uri(uri)
    .retrieve()
    .let {
        // If the result type were Unit, the body would be skipped and only the status awaited.
        if (LegacyProfilePersonalData::class == Unit::class) {
            val response = it.toBodilessEntity()
                .mapErrorToHttp()
                .awaitSingle()

            Unit as LegacyProfilePersonalData
        } else {
            // Decodes through the subclassed type reference, and an empty body gives null.
            it.bodyToMono(PersonalDataTypeReference())
                .mapErrorToHttp()
                .awaitSingleOrNull()
        }
    }.notNull()
