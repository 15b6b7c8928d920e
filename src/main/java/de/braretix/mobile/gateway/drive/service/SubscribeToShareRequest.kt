/*
 * Sends a POST with no body to the full URI and suspends until a response with no body arrives,
 * passing errors through mapErrorToHttp.
 */
package de.braretix.mobile.gateway.drive.service

import de.braretix.mobile.gateway.util.mapErrorToHttp
import de.braretix.mobile.gateway.util.notNull
import java.net.URI
import kotlinx.coroutines.reactive.awaitSingle
import org.springframework.web.reactive.function.client.WebClient

suspend fun subscribeToShareRequest(webClient: WebClient, fullUri: URI) {
    val retrieveSpec = webClient.post().uri(fullUri).retrieve()
    // no response body is expected, only the status is checked
    retrieveSpec.toBodilessEntity()
            .mapErrorToHttp()
            .awaitSingle()
    // The call's only result is Unit, passed through notNull.
    return Unit.notNull()
}
