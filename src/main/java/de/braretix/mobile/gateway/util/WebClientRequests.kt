package de.braretix.mobile.gateway.util

import kotlinx.coroutines.reactive.awaitSingle
import kotlinx.coroutines.reactor.awaitSingleOrNull
import kotlinx.coroutines.runBlocking
import org.springframework.core.ParameterizedTypeReference
import org.springframework.http.client.MultipartBodyBuilder
import org.springframework.web.client.RestClientResponseException
import org.springframework.web.multipart.MultipartFile
import org.springframework.web.reactive.function.client.WebClient
import org.springframework.web.reactive.function.client.WebClientResponseException
import reactor.core.publisher.Mono
import java.net.URI

/**
 * Turns an error status of the downstream service into a RestClientResponseException with the
 * same status, headers and body, which the exception handler maps; the original stays its cause.
 */
fun <T> Mono<T>.mapErrorToHttp(): Mono<T> =
    onErrorMap(WebClientResponseException::class.java) { e ->
        RestClientResponseException(
            e.message,
            e.statusCode,
            e.statusText,
            e.headers,
            e.responseBodyAsByteArray,
            null,
        ).apply { initCause(e) }
    }

/**
 * Sends the request and blocks until its answer: the body as T, or for Unit only the status.
 * Error statuses are mapped by mapErrorToHttp, and a missing body fails in notNull.
 */
inline fun <reified T> WebClient.RequestHeadersSpec<*>.awaitBlocking(): T = awaitBlockingOrNull<T>().notNull()

/**
 * Like awaitBlocking, but a missing body gives null.
 */
inline fun <reified T> WebClient.RequestHeadersSpec<*>.awaitBlockingOrNull(): T? = runBlocking {
    // runBlocking holds the calling thread for the whole exchange.
    val response = retrieve()
    // The anonymous subclass keeps the full generic type, such as List<WikiItem>, for decoding.
    val type = object : ParameterizedTypeReference<T>() {}
    // Unit has no body to decode, so only the status is awaited; an error status still throws.
    if (type.type == Unit::class.java) {
        response.toBodilessEntity()
            .mapErrorToHttp()
            .awaitSingle()
        // awaitSingle has already thrown on an error status, so reaching here means success.
        Unit as T
    } else {
        // An empty body completes empty, which awaitSingleOrNull turns into null instead of
        // throwing.
        response.bodyToMono(type)
            .mapErrorToHttp()
            .awaitSingleOrNull()
    }
}

inline fun <reified T> WebClient.get(uri: URI): T = get().uri(uri).awaitBlocking()

inline fun <reified T> WebClient.getOrNull(uri: URI): T? = get().uri(uri).awaitBlockingOrNull()

inline fun <reified T> WebClient.get(uriTemplate: String, vararg uriVariables: Any): T =
    get().uri(uriTemplate, *uriVariables).awaitBlocking()

inline fun <reified T> WebClient.put(uriTemplate: String, vararg uriVariables: Any): T =
    put().uri(uriTemplate, *uriVariables).awaitBlocking()

/**
 * Sends no body.
 */
inline fun <reified T> WebClient.post(uri: URI): T = post().uri(uri).awaitBlocking()

/**
 * Sends the body as JSON, or a MultiValueMap (such as a MultipartBodyBuilder's) as multipart.
 */
inline fun <reified T> WebClient.post(uri: URI, body: Any): T = post().uri(uri).bodyValue(body).awaitBlocking()

/**
 * Sends the file as the multipart part partName.
 */
inline fun <reified T> WebClient.post(uri: URI, partName: String, file: MultipartFile): T =
    post(uri, MultipartBodyBuilder().apply { part(partName, file.resource) }.build())

inline fun <reified T> WebClient.delete(uri: URI): T = delete().uri(uri).awaitBlocking()
