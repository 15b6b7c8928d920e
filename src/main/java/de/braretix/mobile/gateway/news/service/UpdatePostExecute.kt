/*
 * Executes the update-post GraphQL mutation over HTTP: the operation is serialized to JSON, posted
 * as application/json, and the response text is parsed back by that operation into an
 * ApolloResponse.
 */
package de.braretix.mobile.gateway.news.service

import com.apollographql.apollo.api.ApolloResponse
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.composeJsonRequest
import com.apollographql.apollo.api.json.BufferedSinkJsonWriter
import com.apollographql.apollo.api.json.jsonReader
import com.apollographql.apollo.api.parseResponse

import de.braretix.mobile.gateway.news.generated.UpdatePostMutation

import java.net.URI

import okio.Buffer

import org.springframework.http.MediaType
import org.springframework.web.reactive.function.client.WebClient
import org.springframework.web.reactive.function.client.awaitBody
import org.springframework.web.reactive.function.client.awaitExchange

import reactor.core.publisher.Mono

suspend fun WebClient.executeUpdatePost(
    uri: URI,
    operation: Operation<UpdatePostMutation.Data>,
): ApolloResponse<UpdatePostMutation.Data> {
    // Building the body as a string first lets it be handed to the WebClient as a single-element
    // Mono.
    val body = Buffer().let { buffer ->
        operation.composeJsonRequest(BufferedSinkJsonWriter(buffer))
        buffer.readUtf8()
    }
    return post()
        .uri(uri)
        .contentType(MediaType.APPLICATION_JSON)
        .body(Mono.just(body), String::class.java)
        .awaitExchange { response ->
            val body = response.awaitBody<String>()
                .byteInputStream()
                .let { inputStream ->
                    Buffer().use { it.readFrom(inputStream) }
                }
            // The reply is copied into an okio buffer so parseResponse can read it through a JSON
            // reader, and its data or GraphQL errors end up in the returned response.
            operation.parseResponse(body.jsonReader())
        }
}
