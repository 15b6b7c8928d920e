/*
 * Checks a GraphQL error list for specific news error codes. Each check is a thin wrapper over
 * hasErrorCode.
 */
package de.braretix.mobile.gateway.news.util

import com.apollographql.apollo.api.Error
import de.braretix.mobile.gateway.util.hasErrorCode

fun List<Error>.hasPostAlreadyUpdated(): Boolean = hasErrorCode("POST_ALREADY_UPDATED")

fun List<Error>.hasCommentTooLong(): Boolean = hasErrorCode("COMMENT_TOO_LONG")

fun List<Error>.hasCommentWrongMimeType(): Boolean = hasErrorCode("COMMENT_WRONG_MIME_TYPE")
