/*
 * Carries the post's modified date, as last read, for a pin request.
 */
package de.braretix.mobile.gateway.news.model

import java.util.Date

data class PinPostData(
    val lastKnownModifyDate: Date,
)
