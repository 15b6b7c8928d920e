/*
 * Fetches an ApiChangeList with a GET to the given URI and suspends until the response body is
 * decoded.
 */
package de.braretix.mobile.gateway.notification.service

import de.braretix.mobile.gateway.notification.model.ApiChangeList
import de.braretix.mobile.gateway.util.mapErrorToHttp
import de.braretix.mobile.gateway.util.notNull
import kotlinx.coroutines.reactor.awaitSingleOrNull
import org.springframework.core.ParameterizedTypeReference
import org.springframework.web.reactive.function.client.WebClient
import java.net.URI

/**
 * An empty body makes awaitSingleOrNull return null, and notNull then turns that into the declared
 * non-null result; errors are mapped by mapErrorToHttp before awaiting.
 */
internal suspend fun changesGet(webClient: WebClient, uri: URI): ApiChangeList {
    return webClient
        .get()
        .uri(uri)
        .retrieve()
        .bodyToMono(object : ParameterizedTypeReference<ApiChangeList>() {})
        .mapErrorToHttp()
        .awaitSingleOrNull()
        .notNull()
}
