package de.braretix.mobile.gateway.people.service

import de.braretix.mobile.gateway.people.model.remote.LegacyProfilePersonalData
import de.braretix.mobile.gateway.util.mapErrorToHttp
import de.braretix.mobile.gateway.util.notNull
import java.net.URI
import kotlinx.coroutines.reactor.awaitSingleOrNull
import org.springframework.web.reactive.function.client.WebClient
import reactor.core.publisher.Mono

/**
 * Send the personal data upstream with PUT and return the updated data
 */
internal suspend fun updatePersonalData (
        webClient: WebClient, uri: URI, body: LegacyProfilePersonalData): LegacyProfilePersonalData =
        webClient
                .put()
                .uri(uri)
                .body(Mono.just(body), LegacyProfilePersonalData::class.java)
                .retrieve()
                .bodyToMono(LegacyProfilePersonalDataTypeReference())
                .mapErrorToHttp()
                .awaitSingleOrNull().notNull()
