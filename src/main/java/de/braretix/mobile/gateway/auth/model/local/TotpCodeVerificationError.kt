package de.braretix.mobile.gateway.auth.model.local

import de.braretix.mobile.gateway.exception.TotpCodeVerificationException

/**
 * Body of the 422 answer to a refused TOTP code.
 */
data class TotpCodeVerificationError(
    val reason: TotpCodeVerificationException.Reason,
)
