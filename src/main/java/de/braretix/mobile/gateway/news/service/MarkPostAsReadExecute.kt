/*
 * Executes the mark-post-as-read mutation against a GraphQL endpoint and decodes the answer.
 * markPostAsReadExecute turns the operation into a JSON request string, sends it as a POST with
 * JSON content type, and inside awaitExchange calls toMarkPostAsReadApolloResponse. That function
 * waits for the body text, re-encodes it as UTF-8 into an okio buffer, and gives Apollo a
 * JsonReader over it so the operation can build an ApolloResponse.
 */
package de.braretix.mobile.gateway.news.service

import com.apollographql.apollo.api.ApolloResponse
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.composeJsonRequest
import com.apollographql.apollo.api.json.BufferedSinkJsonWriter
import com.apollographql.apollo.api.json.jsonReader
import com.apollographql.apollo.api.parseResponse

import de.braretix.mobile.gateway.news.generated.MarkPostAsReadMutation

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
 * Performs the HTTP POST for the MarkPostAsReadMutation GraphQL
 * document and returns the parsed [ApolloResponse].
 */
internal suspend fun WebClient.markPostAsReadExecute(
    uri: URI,
    operation: Operation<MarkPostAsReadMutation.Data>,
): ApolloResponse<MarkPostAsReadMutation.Data> {
    val buffer = Buffer()
    // Apollo writes the request envelope of query, operation name and variables into the buffer.
    operation.composeJsonRequest(BufferedSinkJsonWriter(buffer))
    val body = buffer.readUtf8()

    // The body goes as one string in a Mono; the result is built while the exchange is still open.
    return post()
        .uri(uri)
        .contentType(MediaType.APPLICATION_JSON)
        .body(Mono.just(body), String::class.java)
        .awaitExchange { it.toMarkPostAsReadApolloResponse(operation) }
}

/**
 * Parses the raw HTTP JSON body into an [ApolloResponse] via Apollo's
 * own JsonReader.
 */
private suspend fun ClientResponse.toMarkPostAsReadApolloResponse(
    operation: Operation<MarkPostAsReadMutation.Data>,
): ApolloResponse<MarkPostAsReadMutation.Data> {
    // If the server sends no body, awaitSingle throws.
    val json = bodyToMono(object : ParameterizedTypeReference<String>() {}).awaitSingle()
    // Copying the string into a buffer gives the okio source that jsonReader requires; readFrom
    // returns that buffer.
    val source = Buffer().use { buffer ->
        buffer.readFrom(ByteArrayInputStream(json.toByteArray(Charsets.UTF_8)))
    }
    return operation.parseResponse(source.jsonReader())
}
