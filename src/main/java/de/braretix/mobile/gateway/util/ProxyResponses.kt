package de.braretix.mobile.gateway.util

import jakarta.servlet.http.HttpServletRequest
import jakarta.servlet.http.HttpServletResponse
import org.springframework.core.io.Resource
import org.springframework.core.io.buffer.DataBuffer
import org.springframework.http.HttpHeaders
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.web.reactive.function.client.WebClient
import reactor.core.publisher.Flux
import java.net.URI

/**
 * Redirects to the given URL's path and query on the host the client called, where the platform
 * serves the back-end services' public paths.
 */
fun redirectOnSameHostTo(url: String): ResponseEntity<Resource> {
    // Raw path and query keep their percent-encoding, so nothing is encoded twice: path /a%20b
    // with query x=1 gives /a%20b?x=1.
    val uri = URI.create(url)
    val pathAndQuery = uri.rawPath + (uri.rawQuery?.let { "?$it" } ?: "")
    // The relative location drops scheme, host and port, and the client resolves it against the
    // host it called.
    return ResponseEntity.status(HttpStatus.FOUND).location(URI.create(pathAndQuery)).build()
}

/**
 * All headers of the incoming request.
 */
fun HttpServletRequest.getHeaders(): HttpHeaders =
    HttpHeaders().also { headers ->
        headerNames.asSequence().forEach { name -> headers.addAll(name, getHeaders(name).toList()) }
    }

/**
 * Values are appended to any the request already has under the same name, not replaced.
 */
fun WebClient.RequestHeadersSpec<*>.addHeaders(headers: HttpHeaders): WebClient.RequestHeadersSpec<*> =
    headers { it.addAll(headers) }

/**
 * Sends the request and streams the answer's status, headers and body into the servlet response;
 * the Flux completes once the last chunk is written. Hop-by-hop headers stay with the servlet
 * container.
 */
fun WebClient.RequestHeadersSpec<*>.exchangeToResponse(response: HttpServletResponse): Flux<DataBuffer> =
    exchangeToFlux { clientResponse ->
        response.status = clientResponse.statusCode().value()
        // Status and headers are set before any body byte is written, since writing commits the
        // response. The container sets its own framing.
        clientResponse.headers().asHttpHeaders()
            .filterKeys { !it.equals(HttpHeaders.TRANSFER_ENCODING, true) && !it.equals(HttpHeaders.CONNECTION, true) }
            .forEach { (name, values) -> values.forEach { response.addHeader(name, it) } }
        // Each chunk is written as it arrives, and asInputStream(true) releases the buffer when
        // the stream closes.
        clientResponse.bodyToFlux(DataBuffer::class.java)
            .doOnNext { buffer -> buffer.asInputStream(true).use { it.transferTo(response.outputStream) } }
    }
