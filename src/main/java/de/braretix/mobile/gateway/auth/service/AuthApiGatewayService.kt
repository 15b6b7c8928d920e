/*
 * Calls the internal auth service's TOTP endpoints through the injected WebClient to list a
 * profile's devices, fetch a setup secret and submit a setup code, all under one base URL taken
 * from configuration.
 */
package de.braretix.mobile.gateway.auth.service

import de.braretix.mobile.gateway.auth.model.remote.AuthApiTotpDevice
import de.braretix.mobile.gateway.auth.model.remote.AuthApiTotpSecret
import de.braretix.mobile.gateway.authorization.model.AuthorizationContext
import de.braretix.mobile.gateway.exception.TotpCodeVerificationException
import de.braretix.mobile.gateway.util.get
import de.braretix.mobile.gateway.util.put
import org.springframework.beans.factory.annotation.Value
import org.springframework.stereotype.Service
import org.springframework.web.reactive.function.client.WebClient

@Service
class AuthApiGatewayService(@Value("\${just.auth.internal.url}") private val authInternalUrl: String, private val webClient: WebClient) {

    /**
     * Built once at construction, so every request path below shares the /totp prefix of the
     * configured address.
     */
    private val baseUrl = "$authInternalUrl/totp"

    fun getTotpDevices(authContext: AuthorizationContext): List<AuthApiTotpDevice> =
        webClient.get<List<AuthApiTotpDevice>>("$baseUrl/{profileId}", authContext.profileId)

    fun setupNewTotpDevice(): AuthApiTotpSecret =
        webClient.get<AuthApiTotpSecret>("$baseUrl/setup")

    fun verifyNewTotpDevice(code: String) {
        // A false reply becomes a CODE_INVALID exception, and a true reply returns with no result.
        if (!webClient.put<Boolean>("$baseUrl/setup/{code}", code)) {
            throw TotpCodeVerificationException(TotpCodeVerificationException.Reason.CODE_INVALID)
        }
    }
}
