/*
 * Posts the given body to the URI as a multi-value map with WebClient, then suspends until the
 * response is decoded into a list of drive documents. The request is built and sent first, and the
 * response Mono is then error-mapped and awaited.
 */
package de.braretix.mobile.gateway.drive.service

import de.braretix.mobile.gateway.drive.model.local.DriveId
import de.braretix.mobile.gateway.util.mapErrorToHttp
import de.braretix.mobile.gateway.util.notNull
import java.net.URI
import kotlinx.coroutines.reactor.awaitSingleOrNull
import org.reactivestreams.Publisher
import org.springframework.core.ParameterizedTypeReference
import org.springframework.util.MultiValueMap
import org.springframework.web.reactive.function.client.WebClient
import reactor.core.publisher.Mono

/**
 * This suppression is needed for the cast of the Mono of Any to a Publisher of MultiValueMap,
 * which cannot be checked at runtime.
 */
@Suppress("UNCHECKED_CAST")
suspend fun setVideoTeaserUpload(webClient: WebClient, uri: URI, body:Any): List<DriveId.DriveDocument> {
    val retrieveSpec = webClient.post()
            .uri(uri)
            // the body is sent as a multi-value map
            .body(Mono.just(body) as Publisher<MultiValueMap<*, *>>, MultiValueMap::class.java)
            .retrieve()
    // The anonymous type reference keeps the generic list type so elements decode as
    // DriveDocument; an empty response yields null from awaitSingleOrNull, which then goes through
    // notNull.
    return retrieveSpec.bodyToMono(object : ParameterizedTypeReference<List<DriveId.DriveDocument>>() {})
            .mapErrorToHttp()
            .awaitSingleOrNull().notNull()
}
