/*
 * Sends a like mutation over HTTP and turns the reply into an Apollo result. likeExecute writes
 * the operation into a request body, POSTs it as JSON to the given URI, and inside the exchange
 * hands the response to toLikeApolloResponse. That helper reads the whole body as text, refills an
 * okio buffer with it, and lets Apollo parse data and errors against the same operation.
 */
package de.braretix.mobile.gateway.news.service

import com.apollographql.apollo.api.ApolloResponse
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.composeJsonRequest
import com.apollographql.apollo.api.json.BufferedSinkJsonWriter
import com.apollographql.apollo.api.json.jsonReader
import com.apollographql.apollo.api.parseResponse

import de.braretix.mobile.gateway.news.generated.LikeMutation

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
 * Performs the HTTP POST for the LikeMutation GraphQL document and
 * returns the parsed [ApolloResponse].
 */
internal suspend fun WebClient.likeExecute(
    uri: URI,
    operation: Operation<LikeMutation.Data>,
): ApolloResponse<LikeMutation.Data> {
    val buffer = Buffer()
    // composeJsonRequest writes the standard GraphQL envelope (query, operation name, variables)
    // through the writer into the buffer.
    operation.composeJsonRequest(BufferedSinkJsonWriter(buffer))
    // Reading drains the buffer into one string, which the POST body carries as a single value.
    val body = buffer.readUtf8()

    // The reply is parsed inside the awaitExchange block, so the body is read before the exchange
    // ends.
    return post()
        .uri(uri)
        .contentType(MediaType.APPLICATION_JSON)
        .body(Mono.just(body), String::class.java)
        .awaitExchange { it.toLikeApolloResponse(operation) }
}

/**
 * Parses the raw HTTP JSON body into an [ApolloResponse] by feeding
 * it to Apollo's own JsonReader.
 */
private suspend fun ClientResponse.toLikeApolloResponse(
    operation: Operation<LikeMutation.Data>,
): ApolloResponse<LikeMutation.Data> {
    // awaitSingle fails with an exception when the response has no body.
    val json = bodyToMono(object : ParameterizedTypeReference<String>() {}).awaitSingle()
    // readFrom returns the same buffer, so source holds the full UTF-8 body that jsonReader needs
    // as an okio source.
    val source = Buffer().use { buffer ->
        buffer.readFrom(ByteArrayInputStream(json.toByteArray(Charsets.UTF_8)))
    }
    return operation.parseResponse(source.jsonReader())
}
