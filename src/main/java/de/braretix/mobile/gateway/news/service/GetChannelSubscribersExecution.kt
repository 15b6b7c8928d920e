/*
 * Posts a channel-subscribers GraphQL operation to a backend endpoint and decodes the reply into
 * an ApolloResponse. Control passes from Apollo's request composer into a string body sent by
 * WebClient. The whole response body is then buffered in memory and read back through Apollo's
 * JSON reader.
 */
package de.braretix.mobile.gateway.news.service

import com.apollographql.apollo.api.ApolloResponse
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.composeJsonRequest
import com.apollographql.apollo.api.json.BufferedSinkJsonWriter
import com.apollographql.apollo.api.json.jsonReader
import com.apollographql.apollo.api.parseResponse
import de.braretix.mobile.gateway.news.generated.ChannelSubscribersQuery
import kotlinx.coroutines.reactor.awaitSingle
import okio.Buffer
import org.springframework.http.MediaType
import org.springframework.web.reactive.function.client.WebClient
import org.springframework.web.reactive.function.client.awaitExchange
import org.springframework.web.reactive.function.client.bodyToMono
import reactor.core.publisher.Mono
import java.net.URI

internal suspend fun Operation<ChannelSubscribersQuery.Data>.executeGetChannelSubscribers(
    webClient: WebClient,
    backendEndpoint: URI,
): ApolloResponse<ChannelSubscribersQuery.Data> {
    val buffer = Buffer()
    // composeJsonRequest writes the operation's request JSON into the buffer through this writer.
    composeJsonRequest(BufferedSinkJsonWriter(buffer, null))
    val requestBody = buffer.readUtf8()

    return webClient
        .post()
        .uri(backendEndpoint)
        .contentType(MediaType.APPLICATION_JSON)
        .body(Mono.just(requestBody), String::class.java)
        .awaitExchange { response ->
            val responseBody = response.bodyToMono<String>().awaitSingle()
            // The string's bytes are copied into an okio buffer because Apollo's jsonReader reads
            // from a buffered source.
            val responseJsonReader = Buffer()
                .use { it.readFrom(responseBody.byteInputStream()) }
                .jsonReader()

            parseResponse(responseJsonReader)
        }
}
