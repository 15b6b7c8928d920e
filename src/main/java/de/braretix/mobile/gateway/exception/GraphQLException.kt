/*
 * Unchecked; a null message makes errorMessage fall back to "GraphQLException".
 */
package de.braretix.mobile.gateway.exception

class GraphQLException(message: String? = null) : RuntimeException(message)
