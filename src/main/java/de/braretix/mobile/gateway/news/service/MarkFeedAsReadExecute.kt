/*
 * Runs the mark-feed-as-read mutation over HTTP and returns Apollo's parsed result.
 * markFeedAsReadExecute serializes the operation into a GraphQL request string, POSTs it as JSON
 * to the caller's URI, and passes the response to toMarkFeedAsReadApolloResponse within
 * awaitExchange. The helper takes the body as a string, moves its UTF-8 bytes into an okio buffer,
 * and parses it with the operation's own adapters, so request and parse must use the same
 * operation.
 */
package de.braretix.mobile.gateway.news.service

import com.apollographql.apollo.api.ApolloResponse
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.composeJsonRequest
import com.apollographql.apollo.api.json.BufferedSinkJsonWriter
import com.apollographql.apollo.api.json.jsonReader
import com.apollographql.apollo.api.parseResponse

import de.braretix.mobile.gateway.news.generated.MarkFeedAsReadMutation

import java.io.ByteArrayInputStream
import java.net.URI

import kotlin.io.use
import kotlin.text.Charsets

import okio.Buffer

import org.springframework.core.ParameterizedTypeReference
import org.springframework.http.MediaType
import org.springframework.web.reactive.function.client.ClientResponse
import org.springframework.web.reactive.function.client.WebClient
import org.springframework.web.reactive.function.client.awaitExchange

import kotlinx.coroutines.reactor.awaitSingle

import reactor.core.publisher.Mono

/**
 * Performs the HTTP POST for the MarkFeedAsReadMutation GraphQL
 * document and returns the parsed [ApolloResponse].
 */
internal suspend fun WebClient.markFeedAsReadExecute(
    uri: URI,
    operation: Operation<MarkFeedAsReadMutation.Data>,
): ApolloResponse<MarkFeedAsReadMutation.Data> {
    val buffer = Buffer()
    // The writer emits query, operation name and variables as JSON into the buffer.
    operation.composeJsonRequest(BufferedSinkJsonWriter(buffer))
    // readUtf8 empties the buffer and yields the text that is sent as the request body.
    val body = buffer.readUtf8()

    // Conversion happens inside the exchange callback, which is where the response body is
    // consumed.
    return post()
        .uri(uri)
        .contentType(MediaType.APPLICATION_JSON)
        .body(Mono.just(body), String::class.java)
        .awaitExchange { it.toMarkFeedAsReadApolloResponse(operation) }
}

/**
 * Parses the raw HTTP JSON body into an [ApolloResponse] via Apollo's
 * own [JsonReader][com.apollographql.apollo.api.json.JsonReader].
 */
private suspend fun ClientResponse.toMarkFeedAsReadApolloResponse(
    operation: Operation<MarkFeedAsReadMutation.Data>,
): ApolloResponse<MarkFeedAsReadMutation.Data> {
    // A response without a body makes awaitSingle throw instead of returning null.
    val json = bodyToMono(object : ParameterizedTypeReference<String>() {}).awaitSingle()
    val source = Buffer().use { buffer ->
        buffer.readFrom(ByteArrayInputStream(json.toByteArray(Charsets.UTF_8)))
    }
    // parseResponse fills data and errors from the JSON according to this mutation's generated
    // types.
    return operation.parseResponse(source.jsonReader())
}
