package de.braretix.mobile.gateway.auth.model.remote

/**
 * A new TOTP secret from the auth service, with the otpauth URI an authenticator app reads.
 */
data class AuthApiTotpSecret(
    val secret: String,
    val uri: String,
)
