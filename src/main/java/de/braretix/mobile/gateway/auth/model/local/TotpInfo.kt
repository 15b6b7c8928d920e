package de.braretix.mobile.gateway.auth.model.local

/**
 * Whether the user has two-factor authentication with a confirmed TOTP device.
 */
data class TotpInfo(
    val enabled: Boolean,
)
