/*
 * Sends a bodiless POST to the given URI and awaits the response, passing errors through
 * mapErrorToHttp.
 */
package de.braretix.mobile.gateway.drive.service

import de.braretix.mobile.gateway.util.mapErrorToHttp
import de.braretix.mobile.gateway.util.notNull
import kotlinx.coroutines.reactive.awaitSingle
import org.springframework.web.reactive.function.client.WebClient
import java.net.URI

suspend fun WebClient.unsubscribeFromSharePost(uri: URI): Unit {
    post()
        .uri(uri)
        .retrieve()
        .toBodilessEntity()
        .mapErrorToHttp()
        .awaitSingle()
    // The awaited entity is discarded; a failure surfaces as an exception from awaitSingle.
    return notNull(Unit)
}
