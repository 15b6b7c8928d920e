/*
 * Sends one POST with a fixed body to a fixed URI through WebClient and suspends until the reply
 * arrives, returning the response body as a String. Each invoke repeats the same request, since
 * client, URI and body are held by the instance.
 */
package de.braretix.mobile.gateway.drive.service

import de.braretix.mobile.gateway.drive.model.remote.ApiAddFolderData
import de.braretix.mobile.gateway.util.mapErrorToHttp
import de.braretix.mobile.gateway.util.notNull
import java.net.URI
import kotlinx.coroutines.reactive.awaitSingle
import kotlinx.coroutines.reactor.awaitSingleOrNull
import org.springframework.core.ParameterizedTypeReference
import org.springframework.web.reactive.function.client.WebClient
import reactor.core.publisher.Mono

internal class DriveApiGatewayServiceAddFolderPost(
    private val client: WebClient,
    private val uri: URI,
    private val body: Any,
) {
    suspend operator fun invoke(): String {
        // The element class passed with the Mono tells WebClient which type to encode the body as.
        val bodySpec = client
            .post()
            .uri(uri)
            .body(Mono.just(body) as Mono<ApiAddFolderData>, ApiAddFolderData::class.java)
        val rspSpec = bodySpec.retrieve()
        // A Unit result type means the response body is discarded
        val result = if (String::class == Unit::class) {
            rspSpec
                .toBodilessEntity()
                .mapErrorToHttp()
                .awaitSingle()
            Unit as String
        } else {
            // String never equals Unit, so this branch is the one that runs. For an empty reply,
            // awaitSingleOrNull gives null before notNull is applied.
            rspSpec
                .bodyToMono(object : ParameterizedTypeReference<String>() {})
                .mapErrorToHttp()
                .awaitSingleOrNull()
        }
        return result.notNull()
    }
}
