/*
 * Checks the mobile app version of each request it intercepts before the handler runs; returning
 * true lets the request continue, while an exception from validate stops it first.
 */
package de.braretix.mobile.gateway.common.configuration

import de.braretix.mobile.gateway.common.model.MobileAppVersion.Companion.toMobileAppVersion
import jakarta.servlet.http.HttpServletRequest
import jakarta.servlet.http.HttpServletResponse
import org.springframework.web.servlet.HandlerInterceptor

object MobileAppVersionCheckRequestInterceptor: HandlerInterceptor {

    override fun preHandle(request: HttpServletRequest, response: HttpServletResponse, handler: Any): Boolean {
        request.toMobileAppVersion().validate()
        return true
    }

}
