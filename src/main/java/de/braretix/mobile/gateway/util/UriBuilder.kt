package de.braretix.mobile.gateway.util

import org.springframework.web.util.UriComponentsBuilder
import java.net.URI

/**
 * Builds an encoded URI from the given URL, with each parameter added as a query parameter.
 */
fun buildUri(url: String, queryParams: Map<String, Any?> = emptyMap()): URI =
    UriComponentsBuilder.fromUriString(url)
        .apply { queryParams.forEach { (name, value) -> queryParam(name, value) } }
        .build()
        .encode()
        .toUri()

/**
 * Named apart on the JVM, where this extension and buildUri(String, Map) would have the same
 * signature.
 */
@JvmName("buildUriReceiver")
fun String.buildUri(queryParams: Map<String, Any?> = emptyMap()): URI = buildUri(this, queryParams)
