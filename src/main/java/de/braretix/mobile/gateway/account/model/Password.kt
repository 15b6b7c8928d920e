/*
 * Holds a password, and toString hides the value from logs.
 */
package de.braretix.mobile.gateway.account.model

data class Password(val password: String) {
    override fun toString() = "Password(password=****)"
}
