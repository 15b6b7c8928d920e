/*
 * Unchecked; with no message, errorMessage yields "PostAlreadyUpdatedException".
 */
package de.braretix.mobile.gateway.exception

class PostAlreadyUpdatedException(message: String? = null) : RuntimeException(message)
