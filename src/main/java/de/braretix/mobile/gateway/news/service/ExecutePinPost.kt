/*
 * Posts an UpdatePostMutation, used here to pin a post, to a GraphQL endpoint and suspends until
 * Apollo has parsed the reply. Request serialization, the HTTP exchange and response parsing
 * happen in that order inside one call.
 */
package de.braretix.mobile.gateway.news.service

import com.apollographql.apollo.api.ApolloResponse
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.composeJsonRequest
import com.apollographql.apollo.api.json.BufferedSinkJsonWriter
import com.apollographql.apollo.api.json.jsonReader
import com.apollographql.apollo.api.parseResponse
import de.braretix.mobile.gateway.news.generated.UpdatePostMutation
import kotlinx.coroutines.reactor.awaitSingle
import okio.Buffer
import org.springframework.http.MediaType
import org.springframework.web.reactive.function.client.WebClient
import org.springframework.web.reactive.function.client.awaitExchange
import org.springframework.web.reactive.function.client.bodyToMono
import reactor.core.publisher.Mono
import java.io.ByteArrayInputStream
import java.net.URI

suspend fun WebClient.executePinPost(
    uri: URI,
    operation: Operation<UpdatePostMutation.Data>
): ApolloResponse<UpdatePostMutation.Data> {
    // The operation writes its own JSON request into this okio buffer, which is drained as UTF-8
    // text right after.
    val buffer = Buffer()
    val writer = BufferedSinkJsonWriter(buffer)
    operation.composeJsonRequest(writer)
    val requestBody = buffer.readUtf8()
    return post()
        .uri(uri)
        .contentType(MediaType.APPLICATION_JSON)
        .body(Mono.just(requestBody), String::class.java)
        .awaitExchange { response ->
            val responseBody = response.bodyToMono<String>().awaitSingle()
            val responseBuffer = Buffer().use {
                it.readFrom(ByteArrayInputStream(responseBody.toByteArray()))
            }
            // GraphQL errors in the reply land in the returned ApolloResponse's errors rather than
            // being thrown.
            operation.parseResponse(responseBuffer.jsonReader())
        }
}
