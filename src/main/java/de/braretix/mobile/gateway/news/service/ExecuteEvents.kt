/*
 * Sends an events GraphQL operation as a JSON POST through the given WebClient and parses the
 * reply into an Apollo response. The request is written by Apollo's JSON writer into an okio
 * buffer and sent as a string. The reply body is read whole as a string, then fed back through an
 * okio buffer to the operation's parser.
 */
package de.braretix.mobile.gateway.news.service

import com.apollographql.apollo.api.ApolloResponse
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.composeJsonRequest
import com.apollographql.apollo.api.json.BufferedSinkJsonWriter
import com.apollographql.apollo.api.json.jsonReader
import com.apollographql.apollo.api.parseResponse
import de.braretix.mobile.gateway.news.generated.EventsQuery
import java.net.URI
import okio.Buffer
import org.springframework.http.MediaType
import org.springframework.web.reactive.function.client.ClientResponse
import org.springframework.web.reactive.function.client.WebClient
import org.springframework.web.reactive.function.client.awaitBody
import org.springframework.web.reactive.function.client.awaitExchange
import reactor.core.publisher.Mono

internal suspend fun executeEvents(
    webClient: WebClient,
    uri: URI,
    operation: Operation<EventsQuery.Data>,
): ApolloResponse<EventsQuery.Data> {
    val payload =
        buildString {
            val sink = Buffer()
            // A null indent makes the writer emit compact JSON with no added whitespace.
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
            // The body is read and parsed whatever the HTTP status, so error replies go to the
            // parser too.
            val buffer = Buffer()
                .use { sink ->
                    sink.readFrom(json.byteInputStream())
                }
            val reader = buffer.jsonReader()
            return@awaitExchange operation.parseResponse(reader)
        }
}
