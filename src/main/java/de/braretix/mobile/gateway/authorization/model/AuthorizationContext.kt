package de.braretix.mobile.gateway.authorization.model

import java.util.Locale

/**
 * Who calls and in which language: the profile and tenant from the token, the locale from the
 * request.
 */
data class AuthorizationContext(
    val profileId: String,
    val tenantId: String,
    val locale: Locale,
)
