/*
 * Exposes GET /desktop/token/resolve, which takes a desktop hash from the token query parameter,
 * URL-decodes it and returns whatever DesktopHashResolverService resolves it to.
 */
package de.braretix.mobile.gateway.desktop.controller

import de.braretix.mobile.gateway.desktop.model.ResolvedDesktopHash
import de.braretix.mobile.gateway.desktop.service.DesktopHashResolverService
import java.net.URLDecoder
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping("/desktop")
class DesktopController(private val desktopHashResolverService: DesktopHashResolverService) {

    @GetMapping("/token/resolve")
    fun getResolvedDesktopHash(@RequestParam("token") token: String): ResolvedDesktopHash {
        // This decodes again on top of the query decoding already done for the request, so a hash
        // sent percent-encoded inside the parameter reaches the resolver as plain text; a '+' also
        // becomes a space.
        val decodedToken = URLDecoder.decode(token, "UTF-8")
        return desktopHashResolverService.resolveDesktopHash(decodedToken)
    }
}
