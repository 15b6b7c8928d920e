package de.braretix.mobile.gateway.notification.model

import java.time.Instant

/**
 * The notification API's changes since a sync token, with its sync token for the next call.
 */
data class ApiChangeList(
    val changes: List<Change>,
    val syncToken: String,
) {
    /**
     * Even when updatedAppThemes is empty, overallSyncTokenInstant goes into the new token, so it
     * decides when the themes are sent next.
     */
    companion object {
        /**
         * The app themes come first; the API's sync token and the instant the app themes were
         * last included go into the gateway's own sync token.
         */
        fun toChangeList(
            apiChanges: ApiChangeList,
            overallSyncTokenInstant: Instant,
            updatedAppThemes: List<Change> = emptyList(),
        ) = ChangeList(
            changes = updatedAppThemes + apiChanges.changes,
            syncToken = NotificationSyncToken(apiChanges.syncToken, overallSyncTokenInstant).encode(),
        )
    }
}
