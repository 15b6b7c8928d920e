/*
 * Sends the update-comment GraphQL mutation to a remote endpoint via WebClient and converts the
 * JSON reply into an ApolloResponse; the operation supplies both the serialized request and the
 * parser for its typed data.
 */
package de.braretix.mobile.gateway.news.service

import com.apollographql.apollo.api.ApolloResponse
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.composeJsonRequest
import com.apollographql.apollo.api.json.BufferedSinkJsonWriter
import com.apollographql.apollo.api.json.jsonReader
import com.apollographql.apollo.api.parseResponse

import de.braretix.mobile.gateway.news.generated.UpdateCommentMutation

import java.net.URI

import okio.Buffer

import org.springframework.http.MediaType
import org.springframework.web.reactive.function.client.WebClient
import org.springframework.web.reactive.function.client.awaitBody
import org.springframework.web.reactive.function.client.awaitExchange

import reactor.core.publisher.Mono

suspend fun WebClient.executeUpdateComment(
    uri: URI,
    operation: Operation<UpdateCommentMutation.Data>,
): ApolloResponse<UpdateCommentMutation.Data> {
    // composeJsonRequest streams the operation's JSON request, variables included, into an okio
    // buffer, which is then drained as a UTF-8 string for the POST body.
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
            // This runs inside awaitExchange, so parsing sees every response, error statuses too.
            operation.parseResponse(body.jsonReader())
        }
}
