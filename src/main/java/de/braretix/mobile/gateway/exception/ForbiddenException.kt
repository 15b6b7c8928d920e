/*
 * Unchecked; with no message, errorMessage yields "ForbiddenException".
 */
package de.braretix.mobile.gateway.exception

class ForbiddenException(message: String? = null) : RuntimeException(message)
