/*
 * Builds an AuthorizationContext argument for controller methods from the authenticated JWT in
 * Spring Security's context and from the request's locale. Spring first asks supportsParameter
 * whether this resolver applies, then calls resolveArgument. That method reads the current
 * authentication and checks its type, then takes the profile and tenant from the token and
 * resolves the locale through the injected AcceptHeaderLocaleResolver. A missing authentication,
 * an unknown token type or an absent tenant claim each ends in UnauthorizedException.
 */
package de.braretix.mobile.gateway.common.configuration

import de.braretix.jwtfilter.JwtAuthenticationToken
import de.braretix.mobile.gateway.authorization.model.AuthorizationContext
import de.braretix.mobile.gateway.authorization.model.UnauthorizedException
import jakarta.servlet.http.HttpServletRequest
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.core.MethodParameter
import org.springframework.security.core.context.SecurityContextHolder
import org.springframework.web.bind.support.WebDataBinderFactory
import org.springframework.web.context.request.NativeWebRequest
import org.springframework.web.method.support.HandlerMethodArgumentResolver
import org.springframework.web.method.support.ModelAndViewContainer
import org.springframework.web.servlet.i18n.AcceptHeaderLocaleResolver
import java.util.Locale

class AuthorizationContextResolver(private val acceptHeaderLocaleResolver: AcceptHeaderLocaleResolver) :
    HandlerMethodArgumentResolver {

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(AuthorizationContextResolver::class.java)

        private fun toAuthorizationContext(token: JwtAuthenticationToken, locale: Locale): AuthorizationContext {
            return AuthorizationContext(
                getProfileId(token),
                getTenantId(token),
                locale
            )
        }

        private fun getProfileId(token: JwtAuthenticationToken): String = token.principal.toString()
        private fun getTenantId(token: JwtAuthenticationToken): String {
            // A token without a tenantId claim, or with a null value for it, is rejected rather
            // than given an empty tenant.
            return token.customJwtClaims["tenantId"]?.toString() ?: throw UnauthorizedException("You must be logged in a valid tenant")
        }
    }

    override fun supportsParameter(parameter: MethodParameter): Boolean {
        // Exact class comparison, so a parameter declared as a subtype or supertype of
        // AuthorizationContext is not handled here.
        return parameter.parameterType == AuthorizationContext::class.java
    }

    override fun resolveArgument(
        parameter: MethodParameter,
        mavContainer: ModelAndViewContainer?,
        webRequest: NativeWebRequest,
        binderFactory: WebDataBinderFactory?
    ): AuthorizationContext {
        // Reads the authentication stored in SecurityContextHolder for the current request; none
        // means the caller is not logged in.
        val authentication = SecurityContextHolder.getContext().authentication
            ?: throw UnauthorizedException("You must be logged in to perform this request.")
        if (authentication is JwtAuthenticationToken) {
            return toAuthorizationContext(authentication, toLocale(webRequest))
        } else {
            // Only the class name is logged, and the request is then rejected as unauthorized.
            LOG.warn("We received an unknown authentication type: " + authentication.javaClass.name)
            throw UnauthorizedException()
        }
    }

    private fun toLocale(webRequest: NativeWebRequest): Locale {
        // Returns null when the underlying request is not a servlet request, which leads to the
        // default locale.
        val nativeRequest = webRequest.getNativeRequest(HttpServletRequest::class.java)
        if (nativeRequest != null) {
            val locale = acceptHeaderLocaleResolver.resolveLocale(nativeRequest)
            if (locale != null) {
                return locale
            }
        }
        return AcceptHeaderLocaleResolverConfiguration.DEFAULT_LOCALE
    }

}
