package de.braretix.mobile.gateway.notification.model

import de.braretix.mobile.gateway.app.model.local.AppTheme

/**
 * One entry of a change list: a notification as it is now, or an app theme the gateway adds.
 */
data class Change(
    val type: String,
    val notification: Notification? = null,
    val appTheme: AppTheme? = null,
) {
    companion object {
        private const val UPDATE = "UPDATE"

        /**
         * App themes are always sent as UPDATE, with no notification set.
         */
        fun toUpdateChange(appTheme: AppTheme) = Change(type = UPDATE, appTheme = appTheme)
    }
}
