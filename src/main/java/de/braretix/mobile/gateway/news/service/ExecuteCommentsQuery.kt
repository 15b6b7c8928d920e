/*
 * Sends a comments GraphQL operation as a JSON POST through a reactive WebClient and turns the
 * reply into an Apollo response. Apollo serializes the operation into an okio buffer, which is
 * sent as one string body. The reply text is then awaited, copied back into a buffer and passed to
 * Apollo's parser, which returns typed data plus any GraphQL errors.
 */
package de.braretix.mobile.gateway.news.service

import com.apollographql.apollo.api.ApolloResponse
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.composeJsonRequest
import com.apollographql.apollo.api.json.BufferedSinkJsonWriter
import com.apollographql.apollo.api.json.jsonReader
import com.apollographql.apollo.api.parseResponse
import de.braretix.mobile.gateway.news.generated.CommentsQuery
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.reactor.awaitSingle
import okio.Buffer
import org.springframework.http.MediaType
import org.springframework.web.reactive.function.client.WebClient
import org.springframework.web.reactive.function.client.awaitExchange
import reactor.core.publisher.Mono
import java.io.ByteArrayInputStream
import java.net.URI

suspend fun CoroutineScope.executeCommentsQuery(
    webClient: WebClient,
    uri: URI,
    operation: Operation<CommentsQuery.Data>
): ApolloResponse<CommentsQuery.Data> {
    // Serialization finishes before the request is built, so the whole body is held in memory as a
    // UTF-8 string.
    val content = Buffer().let { buffer ->
        operation.composeJsonRequest(
            BufferedSinkJsonWriter(buffer, null)
        )
        buffer.readUtf8()
    }
    // The HTTP status is not checked, so any reply body is parsed, and an empty body makes
    // awaitSingle throw NoSuchElementException.
    return webClient.post()
        .uri(uri)
        .contentType(MediaType.APPLICATION_JSON)
        .body(Mono.just(content), String::class.java)
        .awaitExchange { response ->
            val body = response.bodyToMono<String>(CommentsBodyType())
                .awaitSingle().toByteArray()
            val buffer = Buffer().use { buffer ->
                buffer.readFrom(ByteArrayInputStream(body))
            }
            operation.parseResponse(buffer.jsonReader())
        }
}
