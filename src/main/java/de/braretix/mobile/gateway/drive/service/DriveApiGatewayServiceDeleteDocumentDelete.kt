/*
 * Sends a DELETE to a fixed URI through WebClient, suspends until the reply completes, and
 * discards any response body.
 */
package de.braretix.mobile.gateway.drive.service

import de.braretix.mobile.gateway.util.mapErrorToHttp
import de.braretix.mobile.gateway.util.notNull
import java.net.URI
import kotlinx.coroutines.reactive.awaitSingle
import kotlinx.coroutines.reactor.awaitSingleOrNull
import org.springframework.core.ParameterizedTypeReference
import org.springframework.web.reactive.function.client.WebClient

internal class DriveApiGatewayServiceDeleteDocumentDelete(
    private val client: WebClient,
    private val uri: URI,
) {
    suspend operator fun invoke(): Unit {
        val bodySpec = client
            .delete()
            .uri(uri)
        val rspSpec = bodySpec.retrieve()
        // A Unit result type means the response body is discarded
        val result = if (Unit::class == Unit::class) {
            // Unit always equals Unit, so this branch runs. toBodilessEntity drops the body, and
            // awaitSingle waits for the status, so notNull receives Unit.
            rspSpec
                .toBodilessEntity()
                .mapErrorToHttp()
                .awaitSingle()
            Unit
        } else {
            rspSpec
                .bodyToMono(object : ParameterizedTypeReference<Unit>() {})
                .mapErrorToHttp()
                .awaitSingleOrNull()
        }
        return result.notNull()
    }
}
