/*
 * Runs the channel subscribers count query over HTTP. The operation is turned into a JSON request
 * and POSTed with a WebClient, and Apollo parses the reply text back into a typed response. The
 * call suspends until the whole body has arrived.
 */
package de.braretix.mobile.gateway.news.service

import com.apollographql.apollo.api.ApolloResponse
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.composeJsonRequest
import com.apollographql.apollo.api.json.buildJsonString
import com.apollographql.apollo.api.json.jsonReader
import com.apollographql.apollo.api.parseResponse
import de.braretix.mobile.gateway.news.generated.ChannelSubscribersCountQuery
import java.io.ByteArrayInputStream
import java.net.URI
import kotlinx.coroutines.reactor.awaitSingle
import okio.Buffer
import org.springframework.core.ParameterizedTypeReference
import org.springframework.http.MediaType
import org.springframework.web.reactive.function.client.WebClient
import org.springframework.web.reactive.function.client.awaitExchange
import reactor.core.publisher.Mono

suspend fun WebClient.executeChannelSubscribersCount(
    uri: URI,
    operation: Operation<ChannelSubscribersCountQuery.Data>,
): ApolloResponse<ChannelSubscribersCountQuery.Data> {
    // Apollo writes the standard GraphQL request object into one JSON string, holding the query
    // document, the operation name and the variables.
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
            // An empty reply body makes awaitSingle throw before parsing is reached; GraphQL
            // errors inside the JSON end up in the returned response and are not thrown.
            operation.parseResponse(buffer.jsonReader())
        }
}
