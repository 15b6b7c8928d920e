/*
 * Posts a raw string body to the given URI and suspends until the reply is decoded as a PushToken.
 */
package de.braretix.mobile.gateway.notification.service

import de.braretix.mobile.gateway.notification.model.PushToken
import de.braretix.mobile.gateway.util.mapErrorToHttp
import de.braretix.mobile.gateway.util.notNull
import kotlinx.coroutines.reactor.awaitSingleOrNull
import org.springframework.web.reactive.function.client.WebClient
import org.springframework.web.reactive.function.client.bodyToMono
import reactor.core.publisher.Mono
import java.net.URI

/**
 * Error statuses go through mapErrorToHttp. An empty reply makes awaitSingleOrNull yield null,
 * which is passed to notNull so the declared non-null PushToken return type holds.
 */
suspend fun WebClient.postPushToken(uri: URI, body: String): PushToken = this
    .post().uri(uri).body(Mono.just(body), String::class.java).retrieve().bodyToMono<PushToken>()
    .mapErrorToHttp()
    .awaitSingleOrNull()
    .notNull()
