package de.braretix.mobile.gateway.news.service

import com.apollographql.apollo.api.ApolloResponse
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.composeJsonRequest
import com.apollographql.apollo.api.json.BufferedSinkJsonWriter
import de.braretix.mobile.gateway.news.generated.PostQuery
import okio.Buffer
import org.springframework.http.MediaType
import org.springframework.web.reactive.function.client.WebClient
import org.springframework.web.reactive.function.client.awaitExchange
import reactor.core.publisher.Mono
import java.net.URI

/**
 * Posts a PostQuery operation as JSON to the configured URI and returns its typed Apollo response.
 * The request body is built in memory by Apollo's composeJsonRequest and is then sent as a String
 * through the shared WebClient.
 */
class GetPostExecute(
  private val webClient: WebClient,
  private val uri: URI,
  private val operation: Operation<PostQuery.Data>
) {
  suspend fun execute(): ApolloResponse<PostQuery.Data> {
    val buffer = Buffer()
    val writer = BufferedSinkJsonWriter(buffer)
    operation.composeJsonRequest(writer)
    val body = buffer.readUtf8()

    return webClient
      .post()
      .uri(uri)
      .contentType(MediaType.APPLICATION_JSON)
      .body(Mono.just(body), String::class.java)
      .awaitExchange { it.toApolloResponse(operation) }
  }
}
