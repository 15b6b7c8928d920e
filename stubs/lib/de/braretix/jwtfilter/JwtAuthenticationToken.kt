// Stand-in for the jwtfilter library: the authentication a verified token gives.
package de.braretix.jwtfilter

import org.springframework.security.authentication.AbstractAuthenticationToken

/**
 * principal is the token's subject (the profile id); customJwtClaims holds its other claims, such
 * as tenantId.
 */
class JwtAuthenticationToken(
    private val principal: String,
    val customJwtClaims: Map<String, Any>,
) : AbstractAuthenticationToken(emptyList()) {

    init {
        isAuthenticated = true
    }

    override fun getPrincipal(): String = principal

    override fun getCredentials(): Any = ""
}
