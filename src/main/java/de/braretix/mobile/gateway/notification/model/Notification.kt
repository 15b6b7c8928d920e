package de.braretix.mobile.gateway.notification.model

import java.time.Instant

/**
 * A notification of the calling user as the notification API sends it. status is ACTIVE or
 * ARCHIVED; opened and action tell whether the user opened it and which action marked it.
 */
data class Notification(
    val id: String,
    val appId: String,
    val title: String,
    val text: String?,
    val url: String?,
    val status: String,
    val opened: Boolean,
    val action: String?,
    val createdAt: Instant,
)
