package de.braretix.mobile.gateway.notification.model

/**
 * The calling user's active notifications, and how many of them are not opened yet.
 */
data class NotificationsCount(
    val active: Int,
    val unopened: Int,
)
