/*
 * Unchecked; with no message, errorMessage yields "InvalidClientVersionException".
 */
package de.braretix.mobile.gateway.exception

class InvalidClientVersionException(message: String? = null) : RuntimeException(message)
