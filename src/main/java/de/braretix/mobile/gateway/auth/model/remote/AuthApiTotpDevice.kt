package de.braretix.mobile.gateway.auth.model.remote

/**
 * A TOTP device as the auth service keeps it for a profile; confirmed once a code was verified.
 */
data class AuthApiTotpDevice(
    val id: String,
    val name: String?,
    val confirmed: Boolean,
)
