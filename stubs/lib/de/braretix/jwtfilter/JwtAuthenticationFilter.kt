// Stand-in for the jwtfilter library: the request filter it puts in front of the application.
package de.braretix.jwtfilter

import de.braretix.jwtfilter.verifier.JwtVerifier
import jakarta.servlet.FilterChain
import jakarta.servlet.http.HttpServletRequest
import jakarta.servlet.http.HttpServletResponse
import org.springframework.http.HttpHeaders
import org.springframework.security.core.context.SecurityContextHolder
import org.springframework.web.filter.OncePerRequestFilter

/**
 * Reads the token from the just-token header, else from "Authorization: Bearer", and sets the
 * verified token as the request's authentication. Without a valid token nothing is set, and the
 * security chain answers 401.
 */
class JwtAuthenticationFilter(private val jwtVerifier: JwtVerifier) : OncePerRequestFilter() {

    override fun doFilterInternal(request: HttpServletRequest, response: HttpServletResponse, filterChain: FilterChain) {
        val token = request.getHeader(JUST_TOKEN_HEADER)
            ?: request.getHeader(HttpHeaders.AUTHORIZATION)?.takeIf { it.startsWith(BEARER_PREFIX) }?.removePrefix(BEARER_PREFIX)
        token?.let { jwtVerifier.verify(it.trim()) }?.let { SecurityContextHolder.getContext().authentication = it }
        filterChain.doFilter(request, response)
    }

    companion object {
        const val JUST_TOKEN_HEADER = "just-token"
        private const val BEARER_PREFIX = "Bearer "
    }
}
