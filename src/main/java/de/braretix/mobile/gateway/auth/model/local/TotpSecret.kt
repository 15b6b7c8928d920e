/*
 * A new TOTP secret and its URI, copied from the auth service's answer.
 */
package de.braretix.mobile.gateway.auth.model.local

data class TotpSecret(
    val secret: String,
    val uri: String,
)
