/*
 * Sends one GraphQL operation as a JSON POST through a Spring WebClient and returns Apollo's
 * parsed response, suspending until the whole reply body has arrived. The request is written into
 * an okio buffer first. The response text is then copied into a second buffer so that Apollo's
 * JSON reader can consume it.
 */
package de.braretix.mobile.gateway.news.service

import com.apollographql.apollo.api.ApolloResponse
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.composeJsonRequest
import com.apollographql.apollo.api.json.BufferedSinkJsonWriter
import com.apollographql.apollo.api.json.jsonReader
import com.apollographql.apollo.api.parseResponse

import java.io.ByteArrayInputStream
import java.net.URI

import kotlinx.coroutines.reactor.awaitSingle

import org.springframework.http.MediaType
import org.springframework.web.reactive.function.client.WebClient
import org.springframework.web.reactive.function.client.awaitExchange
import org.springframework.web.reactive.function.client.bodyToMono

import reactor.core.publisher.Mono

suspend fun <D : Operation.Data> executeGraphqlOperation(
    webClient: WebClient,
    uri: URI,
    operation: Operation<D>,
): ApolloResponse<D> {
    val requestBodyBuffer = okio.Buffer()
    operation.composeJsonRequest(
        BufferedSinkJsonWriter(requestBodyBuffer)
    )
    // readUtf8 drains the buffer, so this string is the only copy of the request JSON.
    val requestBodyJson = requestBodyBuffer.readUtf8()

    return webClient.post()
        .uri(uri)
        .contentType(MediaType.APPLICATION_JSON)
        .body(Mono.just(requestBodyJson), String::class.java)
        .awaitExchange { response ->
            val bodyJson = response.bodyToMono<String>().awaitSingle()

            // If the body is empty, awaitSingle throws before this line runs. Otherwise the text
            // is encoded back to UTF-8 bytes for okio.
            val responseInputStream = ByteArrayInputStream(bodyJson.toByteArray())
            // readFrom returns the same buffer, now filled with every byte of the body.
            val responseBuffer = okio.Buffer().use { it.readFrom(responseInputStream) }
            operation.parseResponse(responseBuffer.jsonReader())
        }
}
