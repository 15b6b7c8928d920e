/*
 * Unchecked; a null message makes errorMessage fall back to "CommentWrongMimeTypeException".
 */
package de.braretix.mobile.gateway.exception

class CommentWrongMimeTypeException(message: String? = null) : RuntimeException(message)
