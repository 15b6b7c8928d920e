/*
 * Sends a DELETE to the given URI and decodes the response body as a Boolean with the named type
 * reference.
 */
package de.braretix.mobile.gateway.drive.service

import de.braretix.mobile.gateway.util.mapErrorToHttp
import de.braretix.mobile.gateway.util.notNull
import java.net.URI
import kotlinx.coroutines.reactor.awaitSingleOrNull
import org.springframework.web.reactive.function.client.WebClient

suspend fun removeVideoTeaserDelete(webClient: WebClient, uri: URI): Boolean {
    // An empty body makes awaitSingleOrNull yield null, which goes through notNull instead of
    // being returned as is.
    return webClient.delete()
        .uri(uri)
        .retrieve()
        .bodyToMono(RemoveVideoTeaserBooleanTypeReference())
        .mapErrorToHttp()
        .awaitSingleOrNull().notNull()
}
