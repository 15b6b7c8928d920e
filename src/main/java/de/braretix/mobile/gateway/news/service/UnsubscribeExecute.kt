/*
 * Posts an unsubscribe-channel GraphQL mutation through a WebClient and parses the reply into an
 * Apollo response, using the same operation object both to build the JSON request and to read the
 * result.
 */
package de.braretix.mobile.gateway.news.service

import com.apollographql.apollo.api.ApolloResponse
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.composeJsonRequest
import com.apollographql.apollo.api.json.BufferedSinkJsonWriter
import com.apollographql.apollo.api.json.jsonReader
import com.apollographql.apollo.api.parseResponse

import de.braretix.mobile.gateway.news.generated.UnsubscribeChannelMutation

import java.net.URI

import okio.Buffer

import org.springframework.http.MediaType
import org.springframework.web.reactive.function.client.WebClient
import org.springframework.web.reactive.function.client.awaitBody
import org.springframework.web.reactive.function.client.awaitExchange

import reactor.core.publisher.Mono

suspend fun WebClient.executeUnsubscribe(
    uri: URI,
    operation: Operation<UnsubscribeChannelMutation.Data>,
): ApolloResponse<UnsubscribeChannelMutation.Data> {
    // The whole request is written into an in-memory buffer and read out as UTF-8 text before
    // sending.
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
            // The body is parsed whatever the HTTP status is, because no status check happens
            // before this call.
            operation.parseResponse(body.jsonReader())
        }
}
