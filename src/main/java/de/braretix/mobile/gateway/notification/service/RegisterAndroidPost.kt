/*
 * Sends the string body by POST to the given URI, decodes the reply body as a PushToken and
 * suspends until it arrives.
 */
package de.braretix.mobile.gateway.notification.service

import de.braretix.mobile.gateway.notification.model.PushToken
import de.braretix.mobile.gateway.util.mapErrorToHttp
import de.braretix.mobile.gateway.util.notNull
import java.net.URI
import kotlinx.coroutines.reactor.awaitSingleOrNull
import org.springframework.web.reactive.function.client.WebClient
import org.springframework.web.reactive.function.client.bodyToMono
import reactor.core.publisher.Mono

/**
 * An empty reply makes awaitSingleOrNull yield null, so notNull receives either the decoded token
 * or null.
 */
suspend fun registerAndroidPost(webClient: WebClient, uri: URI, body: String) =
    notNull(
        webClient.post().uri(uri)
            .body(Mono.just(body), String::class.java)
            .retrieve()
            .bodyToMono<PushToken>()
            .mapErrorToHttp()
            .awaitSingleOrNull<PushToken>()
    )
