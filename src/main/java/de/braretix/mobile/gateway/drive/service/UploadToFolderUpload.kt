/*
 * Posts a body, declared as a MultiValueMap, to the given URI and suspends until the reply is
 * decoded as a single DriveId.DriveDocument. The chain follows the same steps as the
 * temporary-file upload: the response goes through mapErrorToHttp, an empty body gives null from
 * awaitSingleOrNull, and notNull is applied last.
 */
package de.braretix.mobile.gateway.drive.service

import de.braretix.mobile.gateway.drive.model.local.DriveId
import de.braretix.mobile.gateway.util.mapErrorToHttp
import de.braretix.mobile.gateway.util.notNull

import java.net.URI

import kotlinx.coroutines.reactive.awaitSingle
import kotlinx.coroutines.reactor.awaitSingleOrNull

import org.springframework.core.ParameterizedTypeReference
import org.springframework.util.MultiValueMap
import org.springframework.web.reactive.function.client.WebClient

import reactor.core.publisher.Mono

internal suspend inline fun WebClient.uploadToFolderUpload(
    uri: URI,
    body: Any
): DriveId.DriveDocument =
    post().uri(uri).body(Mono.just(body), MultiValueMap::class.java)
        .retrieve()
        .let { response ->
            // A Unit result type means the response body is ignored
            if (DriveId.DriveDocument::class == Unit::class) {
                response.toBodilessEntity()
                    .mapErrorToHttp()
                    .awaitSingle()
                @Suppress("UNCHECKED_CAST")
                Unit as DriveId.DriveDocument
            } else {
                // Decoding through a ParameterizedTypeReference fixes the target type at the call
                // site. An empty response completes with null here rather than an error, so
                // notNull receives that null.
                response.bodyToMono(
                    object : ParameterizedTypeReference<DriveId.DriveDocument>() {}
                )
                    .mapErrorToHttp()
                    .awaitSingleOrNull()
            }
        }
        .notNull()
