package de.braretix.mobile.gateway.util

import com.apollographql.apollo.api.Error

/**
 * The GraphQL APIs name the kind of an error in its extensions under "code".
 */
fun List<Error>.hasErrorCode(code: String): Boolean = any { it.extensions?.get("code") == code }

/**
 * True if any error, not all, has the code; an empty list gives false.
 */
fun List<Error>.hasPermissionDenied(): Boolean = hasErrorCode("PERMISSION_DENIED")

fun List<Error>.hasNotAllowed(): Boolean = hasErrorCode("NOT_ALLOWED")
