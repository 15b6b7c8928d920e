/*
 * Wraps AuthApiGatewayService's TOTP calls: the device list becomes an enabled flag, a new secret
 * is copied into TotpSecret, and verification is forwarded unchanged.
 */
package de.braretix.mobile.gateway.auth.service

import de.braretix.mobile.gateway.auth.model.local.TotpInfo
import de.braretix.mobile.gateway.auth.model.local.TotpSecret
import de.braretix.mobile.gateway.authorization.model.AuthorizationContext
import org.springframework.stereotype.Service

@Service
class TotpService(private val authApiGatewayService: AuthApiGatewayService) {

    /**
     * Only this call needs the caller's context; one confirmed device is enough for true, and none
     * or an empty list gives false.
     */
    fun getTotpInfo(authContext: AuthorizationContext): TotpInfo =
        TotpInfo(enabled = authApiGatewayService.getTotpDevices(authContext).any { it.confirmed })

    fun setupNewTotpDevice(): TotpSecret =
        authApiGatewayService.setupNewTotpDevice().let { TotpSecret(it.secret, it.uri) }

    fun verifyNewTotpDevice(code: String) = authApiGatewayService.verifyNewTotpDevice(code)
}
