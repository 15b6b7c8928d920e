package de.braretix.mobile.gateway.notification.service

import de.braretix.mobile.gateway.util.mapErrorToHttp
import kotlinx.coroutines.reactive.awaitSingle
import org.springframework.web.reactive.function.client.WebClient
import java.net.URI

// The response body is ignored; only the status matters.
suspend fun WebClient.deletePushToken(uri: URI) {
    // toBodilessEntity emits an entity even without a body, so awaitSingle won't fail on empty
    // responses.
    this.delete().uri(uri)
        .retrieve()
        .toBodilessEntity()
        .mapErrorToHttp()
        .awaitSingle()
}
