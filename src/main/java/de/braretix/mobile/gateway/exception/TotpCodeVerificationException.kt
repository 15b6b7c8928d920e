package de.braretix.mobile.gateway.exception

/**
 * The auth service refused a TOTP code; the reason is handed to the client.
 */
class TotpCodeVerificationException(val reason: Reason) : RuntimeException("TOTP code verification failed: $reason") {
    /**
     * Clients receive the constant name in TotpCodeVerificationError, so names are part of the
     * response.
     */
    enum class Reason {
        CODE_INVALID
    }
}
