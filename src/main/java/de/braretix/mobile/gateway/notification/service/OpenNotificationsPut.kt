package de.braretix.mobile.gateway.notification.service

import de.braretix.mobile.gateway.util.mapErrorToHttp
import de.braretix.mobile.gateway.util.notNull
import java.net.URI
import kotlinx.coroutines.reactive.awaitSingle
import org.springframework.web.reactive.function.client.WebClient
import reactor.core.publisher.Mono

// The response body is discarded; only the status matters here.
suspend fun openNotificationsPut(webClient: WebClient, uri: URI, body: List<*>) =
    notNull(
        webClient.put().uri(uri).body(Mono.just(body), List::class.java).retrieve()
            .toBodilessEntity().mapErrorToHttp()
            .awaitSingle().let { Unit }
    )
