/*
 * Unchecked; a null message makes errorMessage fall back to "NotFoundException".
 */
package de.braretix.mobile.gateway.exception

class NotFoundException(message: String? = null) : RuntimeException(message)
