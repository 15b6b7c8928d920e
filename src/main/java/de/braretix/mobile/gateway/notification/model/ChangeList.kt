package de.braretix.mobile.gateway.notification.model

/**
 * The changes since the sync token the app sent; syncToken is the one to send next time.
 */
data class ChangeList(
    val changes: List<Change>,
    val syncToken: String,
)
