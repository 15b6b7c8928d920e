package de.braretix.mobile.gateway.notification.model

import java.time.Duration
import java.time.Instant
import java.util.Base64

/**
 * The gateway's own sync token: the notification API's sync token and the instant the app themes
 * were last included in a change list. Encoded as PREFIX plus the URL-safe Base64 of
 * "<instant>|<API sync token>".
 */
data class NotificationSyncToken(
    val apiSyncToken: String,
    val includedAppThemesAt: Instant,
) {
    /**
     * Instant.toString holds no "|", so decoding can split at the first one even when the API
     * token contains "|". URL-safe Base64 without padding fits a query parameter.
     */
    fun encode(): String =
        PREFIX + Base64.getUrlEncoder().withoutPadding().encodeToString("$includedAppThemesAt$SEPARATOR$apiSyncToken".toByteArray())

    companion object {
        // A token without this prefix is taken as not handed out by the gateway.
        private const val PREFIX = "gw1."
        private const val SEPARATOR = "|"

        /**
         * How long after their last inclusion the app themes may be left out of a change list.
         */
        val APP_THEMES_WINDOW: Duration = Duration.ofHours(1)

        /**
         * Null for no token and for one the gateway did not hand out, such as the notification
         * API's own.
         */
        fun decode(token: String?): NotificationSyncToken? =
            token?.takeIf { it.startsWith(PREFIX) }?.let {
                // Bad Base64 or an instant that cannot be parsed gives null, the same as an
                // unknown token.
                runCatching {
                    val text = String(Base64.getUrlDecoder().decode(it.removePrefix(PREFIX)))
                    NotificationSyncToken(text.substringAfter(SEPARATOR), Instant.parse(text.substringBefore(SEPARATOR)))
                }.getOrNull()
            }

        // Strictly before: exactly one hour after inclusion, the themes are sent again.
        fun maySkipAppThemes(token: NotificationSyncToken, now: Instant): Boolean =
            now.isBefore(token.includedAppThemesAt + APP_THEMES_WINDOW)
    }
}
