/*
 * Sends the account deletion request to a remote service. It builds the URI from the configured
 * base URL and the profile id, posts the password as the body, and blocks until the reactive call
 * finishes. mapErrorToHttp handles error responses, and the response body is discarded.
 */
package de.braretix.mobile.gateway.account.service

import de.braretix.mobile.gateway.account.model.Password
import de.braretix.mobile.gateway.util.buildUri
import de.braretix.mobile.gateway.util.mapErrorToHttp
import de.braretix.mobile.gateway.util.notNull
import kotlinx.coroutines.reactive.awaitSingle
import kotlinx.coroutines.runBlocking
import org.springframework.beans.factory.annotation.Value
import org.springframework.stereotype.Service
import org.springframework.web.reactive.function.client.WebClient
import reactor.core.publisher.Mono

@Service
class AccountSettingsApiGatewayService(
    @Value("\${just.toro.baseUrl}") private val toroBaseUrl: String,
    private val webClient: WebClient,
) {

    companion object {
        private const val ACCOUNT_BASE = "/profile/account/api/v1"
    }

    fun deleteAccount(profileId: String, password: Password) {
        // The profile id goes into the path as given, so id 42 becomes
        // <base>/profile/account/api/v1/42/settings/deleteAccount.
        val uri = buildUri("$toroBaseUrl$ACCOUNT_BASE/$profileId/settings/deleteAccount")
        // runBlocking lets this plain method call the suspending awaitSingle, and it holds the
        // calling thread until the response arrives.
        runBlocking {
            webClient.post()
                .uri(uri)
                .body(Mono.just(password), Password::class.java)
                .retrieve()
                .toBodilessEntity()
                .mapErrorToHttp()
                .awaitSingle()
        }.notNull()
    }
}
