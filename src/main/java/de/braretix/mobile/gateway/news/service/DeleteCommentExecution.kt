/*
 * Runs a delete-comment GraphQL mutation over HTTP. The operation is serialized to a JSON string
 * and posted to the fixed URI through Spring's reactive WebClient. The reply body is read as text
 * and parsed by the same operation into a typed ApolloResponse.
 */
package de.braretix.mobile.gateway.news.service

import com.apollographql.apollo.api.ApolloResponse
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.composeJsonRequest
import com.apollographql.apollo.api.json.BufferedSinkJsonWriter
import com.apollographql.apollo.api.json.jsonReader
import com.apollographql.apollo.api.parseResponse

import de.braretix.mobile.gateway.news.generated.DeleteCommentMutation

import java.io.ByteArrayInputStream
import java.net.URI

import kotlinx.coroutines.reactor.awaitSingle

import org.springframework.core.ParameterizedTypeReference
import org.springframework.http.MediaType
import org.springframework.web.reactive.function.client.WebClient
import org.springframework.web.reactive.function.client.awaitExchange

import reactor.core.publisher.Mono

internal class DeleteCommentExecution(private val webClient: WebClient, private val uri: URI, private val operation: Operation<DeleteCommentMutation.Data>) {
    suspend fun execute(): ApolloResponse<DeleteCommentMutation.Data> {
        val buffer = okio.Buffer()
        // The request is written into an in-memory okio buffer; a null indent gives compact JSON,
        // and readUtf8 empties the buffer into the body string.
        operation.composeJsonRequest(BufferedSinkJsonWriter(buffer, null))
        val body = buffer.readUtf8()
        return webClient.post()
            .uri(uri)
            .contentType(MediaType.APPLICATION_JSON)
            .body(Mono.just(body), String::class.java)
            .awaitExchange { response ->
                val bodyAsString = response.bodyToMono(object : ParameterizedTypeReference<String>() {}).awaitSingle()
                // The text is copied back into a buffer because Apollo's JSON reader reads from an
                // okio source; an empty reply makes awaitSingle throw NoSuchElementException
                // before parsing starts.
                operation
                    .parseResponse(okio.Buffer().use {
                        it.readFrom(ByteArrayInputStream(bodyAsString.toByteArray()))
                    }.jsonReader())
            }
    }
}
