/*
 * Sends a POST whose body is wrapped in a Mono and declared as a MultiValueMap, then suspends
 * until the response is decoded into a list of DriveId.TempFile values. The response passes
 * through mapErrorToHttp before it is awaited, and the result, which is null when the body is
 * empty, goes through notNull as the last step.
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

internal suspend inline fun WebClient.uploadTemporaryFilesUpload(
    uri: URI,
    body: Any
): List<DriveId.TempFile> =
    post().uri(uri).body(Mono.just(body), MultiValueMap::class.java)
        .retrieve()
        .let { response ->
            // A Unit result type means the response body is ignored
            if (List::class == Unit::class) {
                response.toBodilessEntity()
                    .mapErrorToHttp()
                    .awaitSingle()
                @Suppress("UNCHECKED_CAST")
                Unit as List<DriveId.TempFile>
            } else {
                // The anonymous ParameterizedTypeReference subclass keeps the list's element type
                // at runtime, so the decoder targets List<DriveId.TempFile> rather than an erased
                // List; awaitSingleOrNull yields null instead of failing when no body arrives.
                response.bodyToMono(object : ParameterizedTypeReference<List<DriveId.TempFile>>() {})
                    .mapErrorToHttp()
                    .awaitSingleOrNull()
            }
        }
        .notNull()
