/*
 * An event's start, end and optional attendance settings for a post.
 */
package de.braretix.mobile.gateway.news.model

import java.util.Date

data class EventData(
    val startDate: Date,
    val endDate: Date,
    val attendanceEnabled: Boolean? = null,
    val maxAttendees: Int? = null,
)
