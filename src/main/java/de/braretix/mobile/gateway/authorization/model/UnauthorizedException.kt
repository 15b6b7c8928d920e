/*
 * Unchecked; a null message makes errorMessage fall back to "UnauthorizedException".
 */
package de.braretix.mobile.gateway.authorization.model

class UnauthorizedException(message: String? = null) : RuntimeException(message)
