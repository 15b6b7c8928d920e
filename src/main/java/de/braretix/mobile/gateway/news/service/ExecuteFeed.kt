/*
 * Posts a feed GraphQL operation as JSON to the given URI and turns the reply into an Apollo
 * response, following the same steps as the events call. The operation is written by Apollo into
 * an okio buffer, read out as UTF-8 text and sent as the body. The whole reply is then buffered as
 * a string and parsed by the same operation.
 */
package de.braretix.mobile.gateway.news.service

import com.apollographql.apollo.api.ApolloResponse
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.composeJsonRequest
import com.apollographql.apollo.api.json.BufferedSinkJsonWriter
import com.apollographql.apollo.api.json.jsonReader
import com.apollographql.apollo.api.parseResponse
import de.braretix.mobile.gateway.news.generated.FeedQuery
import java.net.URI
import okio.Buffer
import org.springframework.http.MediaType
import org.springframework.web.reactive.function.client.ClientResponse
import org.springframework.web.reactive.function.client.WebClient
import org.springframework.web.reactive.function.client.awaitBody
import org.springframework.web.reactive.function.client.awaitExchange
import reactor.core.publisher.Mono

internal suspend fun executeFeed(
    webClient: WebClient,
    uri: URI,
    operation: Operation<FeedQuery.Data>,
): ApolloResponse<FeedQuery.Data> {
    val payload =
        buildString {
            val sink = Buffer()
            // Passing null as the indent keeps the request JSON compact.
            val writer = BufferedSinkJsonWriter(sink, null)
            operation.composeJsonRequest(writer)
            append(sink.readUtf8())
        }

    return webClient
        .post()
        .uri(uri)
        .contentType(MediaType.APPLICATION_JSON)
        .body(Mono.just(payload), String::class.java)
        .awaitExchange { resp: ClientResponse ->
            val json = resp.awaitBody<String>()
            // No status check runs before parsing, so any reply body, error or not, reaches the
            // parser.
            val buffer = Buffer()
                .use { sink ->
                    sink.readFrom(json.byteInputStream())
                }
            val reader = buffer.jsonReader()
            return@awaitExchange operation.parseResponse(reader)
        }
}
