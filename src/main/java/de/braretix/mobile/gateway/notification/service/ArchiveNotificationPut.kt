/*
 * Sends a PUT to the given URI, discards any response body, and suspends until the request
 * completes.
 */
package de.braretix.mobile.gateway.notification.service

import de.braretix.mobile.gateway.util.mapErrorToHttp
import kotlinx.coroutines.reactive.awaitSingle
import org.springframework.web.reactive.function.client.WebClient
import java.net.URI

internal suspend fun archiveNotificationPut(webClient: WebClient, uri: URI) {
    // Errors pass through mapErrorToHttp before awaiting, so a failed request surfaces from this
    // call.
    webClient
        .put()
        .uri(uri)
        .retrieve()
        .toBodilessEntity()
        .mapErrorToHttp()
        .awaitSingle()
}
