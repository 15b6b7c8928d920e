/*
 * Sends a PostAllowedActionsQuery operation to a fixed endpoint and returns the typed Apollo
 * response. The operation is first written as a JSON string by Apollo's request writer. That
 * string is posted through the injected WebClient, and toApolloResponse turns the reply into an
 * ApolloResponse using the same operation.
 */
package de.braretix.mobile.gateway.news.service

import com.apollographql.apollo.api.ApolloResponse
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.composeJsonRequest
import com.apollographql.apollo.api.json.BufferedSinkJsonWriter
import de.braretix.mobile.gateway.news.generated.PostAllowedActionsQuery
import okio.Buffer
import org.springframework.http.MediaType
import org.springframework.web.reactive.function.client.WebClient
import org.springframework.web.reactive.function.client.awaitExchange
import reactor.core.publisher.Mono
import java.net.URI

class GetPostActionsExecute(
  private val webClient: WebClient,
  private val uri: URI,
  private val operation: Operation<PostAllowedActionsQuery.Data>
) {
  suspend fun execute(): ApolloResponse<PostAllowedActionsQuery.Data> {
    val buffer = Buffer()
    val writer = BufferedSinkJsonWriter(buffer)
    operation.composeJsonRequest(writer)
    // readUtf8 drains the buffer, so body holds the whole request JSON exactly once.
    val body = buffer.readUtf8()

    return webClient
      .post()
      .uri(uri)
      .contentType(MediaType.APPLICATION_JSON)
      .body(Mono.just(body), String::class.java)
      .awaitExchange { it.toApolloResponse(operation) }
  }
}
