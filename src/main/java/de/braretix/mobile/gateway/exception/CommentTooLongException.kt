/*
 * Unchecked; with no message, errorMessage yields "CommentTooLongException".
 */
package de.braretix.mobile.gateway.exception

class CommentTooLongException(message: String? = null) : RuntimeException(message)
