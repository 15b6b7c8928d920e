/*
 * Turns an app record from the remote API into a stable id. Core apps take theirs from a delimited
 * appId. External apps get a fixed id when their URL or name matches a known app, and otherwise
 * keep their appId.
 */
package de.braretix.mobile.gateway.app.model.remote

import de.braretix.mobile.gateway.app.model.local.AppType

data class ApiApp(
    val appId: String,
    val name: String,
    val url: String? = null,
    val icon: String? = null,
    val appColor: String? = null,
    val homeScreenAppColor: String? = null,
    val initialVisibility: InitialVisibility,
    val type: AppType
) {
    /**
     * Evaluated once at construction from the constructor values, and the when covers every
     * AppType.
     */
    val id = when (type) {
        AppType.CORE -> appId.toCoreId()
        AppType.EXTERNAL -> getExternalAppId()
    }

    val isCoreApp = type == AppType.CORE

    companion object {
        private const val CHAT_APP_ID = "chat"
        private const val MEET_APP_ID = "meet"
        private const val MEET_APP_URL_PREFIX = "https://meet.gateway.example/room-"
        private const val SUPPORT_APP_ID = "support"
        private const val SUPPORT_APP_NAME = "Support"
        private const val WEBSITE_APP_ID = "website"
        private const val WEBSITE_APP_NAME = "Website"

        /**
         * True if any appId contains the substring, whether the app is core or external; an empty
         * list gives false.
         */
        fun List<ApiApp>.chatEnabled(): Boolean {
            return this.any { it.appId.contains(CHAT_APP_ID) }
        }
    }

    /**
     * Branch order settles overlaps, so a Meet URL wins over a Support or Website name.
     */
    private fun getExternalAppId(): String = when {
        isMeetApp() -> MEET_APP_ID
        isSupportApp() -> SUPPORT_APP_ID
        isWebsiteApp() -> WEBSITE_APP_ID
        else -> this.appId
    }

    private fun isMeetApp(): Boolean = url?.startsWith(MEET_APP_URL_PREFIX) ?: false
    private fun isSupportApp(): Boolean = name == SUPPORT_APP_NAME
    private fun isWebsiteApp(): Boolean = name == WEBSITE_APP_NAME

    // Falls back to the raw id when it doesn't have the expected format
    private fun String.toCoreId(): String = try {
        // Splits on either delimiter and lowercases the second piece: "APP,CHAT" gives ["",
        // "CHAT"], then "chat".
        split("APP,", "_")[1].lowercase()
    } catch (throwable: Throwable) {
        this
    }
}
