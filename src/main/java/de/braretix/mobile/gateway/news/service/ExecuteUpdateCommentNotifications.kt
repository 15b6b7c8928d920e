/*
 * Posts an UpdateCommentNotificationsMutation as JSON through a Spring WebClient and returns
 * Apollo's parsed response, typed to that mutation's Data. It follows the same steps as
 * executeGraphqlOperation, but with the type fixed rather than generic. The call suspends twice:
 * once for the exchange and once for the full body as a String.
 */
package de.braretix.mobile.gateway.news.service

import com.apollographql.apollo.api.ApolloResponse
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.composeJsonRequest
import com.apollographql.apollo.api.json.BufferedSinkJsonWriter
import com.apollographql.apollo.api.json.jsonReader
import com.apollographql.apollo.api.parseResponse

import de.braretix.mobile.gateway.news.generated.UpdateCommentNotificationsMutation

import java.io.ByteArrayInputStream
import java.net.URI

import kotlinx.coroutines.reactor.awaitSingle

import org.springframework.http.MediaType
import org.springframework.web.reactive.function.client.WebClient
import org.springframework.web.reactive.function.client.awaitExchange
import org.springframework.web.reactive.function.client.bodyToMono

import reactor.core.publisher.Mono

suspend fun executeUpdateCommentNotifications(
    webClient: WebClient,
    uri: URI,
    operation: Operation<UpdateCommentNotificationsMutation.Data>,
): ApolloResponse<UpdateCommentNotificationsMutation.Data> {
    val requestBodyBuffer = okio.Buffer()
    operation.composeJsonRequest(
        BufferedSinkJsonWriter(requestBodyBuffer)
    )
    // The operation serializes its request JSON into the buffer, and readUtf8 empties the buffer
    // into this string.
    val requestBodyJson = requestBodyBuffer.readUtf8()

    return webClient.post()
        .uri(uri)
        .contentType(MediaType.APPLICATION_JSON)
        .body(Mono.just(requestBodyJson), String::class.java)
        .awaitExchange { response ->
            val bodyJson = response.bodyToMono<String>().awaitSingle()

            // The HTTP status is not inspected, so any non-empty body, including one sent with an
            // error status, goes on to parseResponse.
            val responseInputStream = ByteArrayInputStream(bodyJson.toByteArray())
            val responseBuffer = okio.Buffer().use { it.readFrom(responseInputStream) }
            // parseResponse maps the JSON's data and errors into the ApolloResponse using the
            // mutation's own adapters.
            operation.parseResponse(responseBuffer.jsonReader())
        }
}
