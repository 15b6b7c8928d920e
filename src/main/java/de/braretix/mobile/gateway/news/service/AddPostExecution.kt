/*
 * Posts an add-post GraphQL mutation with WebClient and suspends until a typed ApolloResponse is
 * ready. The request JSON is composed into an okio Buffer and sent as a string. The reply is read
 * whole as a String, copied into a new Buffer and parsed by the operation that built the request.
 */
package de.braretix.mobile.gateway.news.service

import com.apollographql.apollo.api.ApolloResponse
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.composeJsonRequest
import com.apollographql.apollo.api.json.BufferedSinkJsonWriter
import com.apollographql.apollo.api.json.jsonReader
import com.apollographql.apollo.api.parseResponse
import de.braretix.mobile.gateway.news.generated.AddPostMutation
import kotlinx.coroutines.reactor.awaitSingle
import okio.Buffer
import org.springframework.core.ParameterizedTypeReference
import org.springframework.http.MediaType
import org.springframework.web.reactive.function.client.WebClient
import org.springframework.web.reactive.function.client.awaitExchange
import reactor.core.publisher.Mono
import java.io.ByteArrayInputStream
import java.net.URI

suspend fun WebClient.executeAddPost(
    uri: URI,
    operation: Operation<AddPostMutation.Data>,
): ApolloResponse<AddPostMutation.Data> {
    val buffer = Buffer()
    operation.composeJsonRequest(BufferedSinkJsonWriter(buffer))
    val requestBody = buffer.readUtf8()
    return post()
        .uri(uri)
        .contentType(MediaType.APPLICATION_JSON)
        .body(Mono.just(requestBody), String::class.java)
        .awaitExchange { response ->
            val body = response.bodyToMono(object : ParameterizedTypeReference<String>() {}).awaitSingle()
            // readFrom returns the buffer it filled, so bodyBuffer holds the reply's UTF-8 bytes.
            val bodyBuffer = Buffer().use { it.readFrom(ByteArrayInputStream(body.toByteArray())) }
            operation.parseResponse(bodyBuffer.jsonReader())
        }
}
