/*
 * Sends a GET to the given URI and decodes the response body as a nullable String.
 */
package de.braretix.mobile.gateway.drive.service

import de.braretix.mobile.gateway.util.mapErrorToHttp
import java.net.URI
import kotlinx.coroutines.reactor.awaitSingleOrNull
import org.springframework.core.ParameterizedTypeReference
import org.springframework.web.reactive.function.client.WebClient

/**
 * Unlike removeVideoTeaserDelete, no notNull call follows, so an empty body comes back as null,
 * and errors pass through mapErrorToHttp before the await.
 */
suspend fun unauthorizedAttachmentVideoUrlGetOrNull(webClient: WebClient, uri: URI): String? {
    return webClient.get()
        .uri(uri)
        .retrieve()
        .bodyToMono(object : ParameterizedTypeReference<String?>() {})
        .mapErrorToHttp()
        .awaitSingleOrNull()
}
