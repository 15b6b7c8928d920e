/*
 * Serves TOTP endpoints under /auth/totp, and each handler delegates straight to TotpService. Info
 * reads TOTP details for the caller's authorization context, GET setup returns a new secret, and
 * PUT setup passes a code to verifyNewTotpDevice.
 */
package de.braretix.mobile.gateway.auth.controller

import de.braretix.mobile.gateway.auth.model.local.TotpInfo
import de.braretix.mobile.gateway.auth.model.local.TotpSecret
import de.braretix.mobile.gateway.auth.service.TotpService
import de.braretix.mobile.gateway.authorization.model.AuthorizationContext
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PutMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping("/auth/totp")
class TotpController(private val totpService: TotpService) {

    @GetMapping("/info")
    fun info(authContext: AuthorizationContext): TotpInfo {
        return totpService.getTotpInfo(authContext)
    }

    @GetMapping("/setup")
    fun setup(): TotpSecret {
        return totpService.setupNewTotpDevice()
    }

    /**
     * Same path as the GET, but the code comes as a request parameter and the handler returns no
     * body.
     */
    @PutMapping("/setup")
    fun verify(@RequestParam("code") code: String) {
        totpService.verifyNewTotpDevice(code)
    }
}
