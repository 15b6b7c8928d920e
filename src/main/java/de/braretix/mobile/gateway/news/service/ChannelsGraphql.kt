/*
 * Fetches channels by sending a GraphQL query as a JSON POST through Spring's WebClient and
 * turning the text reply into Apollo's typed response. The request body is built before the
 * exchange starts, and parsing runs inside the exchange block once the full body is buffered.
 */
package de.braretix.mobile.gateway.news.service

import com.apollographql.apollo.api.ApolloResponse
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.composeJsonRequest
import com.apollographql.apollo.api.json.buildJsonString
import com.apollographql.apollo.api.json.jsonReader
import com.apollographql.apollo.api.parseResponse
import de.braretix.mobile.gateway.news.generated.ChannelsQuery
import java.io.ByteArrayInputStream
import java.net.URI
import kotlinx.coroutines.reactor.awaitSingle
import okio.Buffer
import org.springframework.core.ParameterizedTypeReference
import org.springframework.http.MediaType
import org.springframework.web.reactive.function.client.WebClient
import org.springframework.web.reactive.function.client.awaitExchange
import reactor.core.publisher.Mono

suspend fun WebClient.executeChannels(
    uri: URI,
    operation: Operation<ChannelsQuery.Data>,
): ApolloResponse<ChannelsQuery.Data> {
    // composeJsonRequest emits the operation's query text and variables, so the server receives a
    // regular GraphQL-over-HTTP payload.
    val body = buildJsonString {
        operation.composeJsonRequest(this)
    }
    return post()
        .uri(uri)
        .contentType(MediaType.APPLICATION_JSON)
        .body(Mono.just(body), String::class.java)
        .awaitExchange { response ->
            val json = response.bodyToMono(object : ParameterizedTypeReference<String>() {}).awaitSingle()
            // Copy the response text into an okio buffer so Apollo can read it as JSON
            val buffer = Buffer().use { it.readFrom(ByteArrayInputStream(json.toByteArray(Charsets.UTF_8))) }
            // The HTTP status is not inspected here; parseResponse reads data and errors from
            // whatever JSON came back.
            operation.parseResponse(buffer.jsonReader())
        }
}
