package de.braretix.mobile.gateway.news.service

import com.apollographql.apollo.api.ApolloResponse
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.json.jsonReader
import com.apollographql.apollo.api.parseResponse
import okio.Buffer
import org.springframework.web.reactive.function.client.ClientResponse
import org.springframework.web.reactive.function.client.awaitBody

/**
 * Parses the reply with the operation's own adapters; GraphQL errors stay in the response.
 */
internal suspend fun <D : Operation.Data> ClientResponse.toApolloResponse(operation: Operation<D>): ApolloResponse<D> =
    operation.parseResponse(Buffer().writeUtf8(awaitBody<String>()).jsonReader())
