/*
 * Posts a body declared as a MultiValueMap to a URI and decodes the reply into the caller's
 * reified type T, awaiting it as a coroutine.
 */
package de.braretix.mobile.gateway.drive.service

import de.braretix.mobile.gateway.util.mapErrorToHttp
import de.braretix.mobile.gateway.util.notNull
import kotlinx.coroutines.reactive.awaitSingle
import kotlinx.coroutines.reactor.awaitSingleOrNull
import org.springframework.core.ParameterizedTypeReference
import org.springframework.util.MultiValueMap
import org.springframework.web.reactive.function.client.WebClient
import reactor.core.publisher.Mono
import java.net.URI

@Suppress("UNCHECKED_CAST")
suspend inline fun <reified T: Any> WebClient.uploadFilePost(uri: URI, body: Any): T {
    // Casting the class to Class<Any> lets any body pass while the declared type stays
    // MultiValueMap.
    val response = post()
        .uri(uri)
        .body(Mono.just(body), MultiValueMap::class.java as Class<Any>)
        .retrieve()
    // Unit responses have no body to decode, only the entity is awaited
    val result: T? = if (T::class == Unit::class) {
        response.toBodilessEntity()
            .mapErrorToHttp()
            .awaitSingle()
        Unit as T
    } else {
        // The anonymous subclass captures T's full generic type; an empty body gives null here.
        response.bodyToMono(object : ParameterizedTypeReference<T>() {})
            .mapErrorToHttp()
            .awaitSingleOrNull()
    }
    return notNull(result)
}
