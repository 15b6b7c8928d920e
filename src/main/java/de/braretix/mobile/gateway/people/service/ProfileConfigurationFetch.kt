package de.braretix.mobile.gateway.people.service

import de.braretix.mobile.gateway.people.model.remote.LegacyProfileApiConfiguration
import de.braretix.mobile.gateway.util.mapErrorToHttp
import de.braretix.mobile.gateway.util.notNull
import java.net.URI
import kotlinx.coroutines.reactor.awaitSingleOrNull
import org.springframework.web.reactive.function.client.WebClient

/**
 * Fetch the profile API configuration from the given URI.
 */
internal suspend fun fetchProfileConfiguration(
        webClient: WebClient,
        uri: URI
): LegacyProfileApiConfiguration =
        webClient
                .get()
                .uri(uri)
                .retrieve()
                .bodyToMono(LegacyProfileApiConfigurationTypeReference())
                .mapErrorToHttp()
                .awaitSingleOrNull().notNull()
