/*
 * Turns remote ApiApp records into local App values for core and external apps, returning null
 * instead of an App when a required color is missing. Both converters use getIconUrl, which takes
 * the second comma-separated part of the record's icon field and puts it into a relative
 * preview-image path. A missing part gives a null icon URL, not an error.
 */
package de.braretix.mobile.gateway.app.model.local

import de.braretix.mobile.gateway.app.model.remote.ApiApp

data class App(
    val id: String,
    val type: AppType,
    val name: String,
    val color: String,
    val interactionColor: String?,
    val badgeCount: Int,
    val url: String?,
    val iconUrl: String?,
    val resolvedDesktopUrl: String?
) {

    companion object {

        fun ApiApp.toCoreApp(
            badgeCount: Int
        ): App? {
            // Core apps need both appColor and homeScreenAppColor, and a null in either returns
            // null. appColor becomes interactionColor, homeScreenAppColor becomes color, and url
            // and resolvedDesktopUrl are always null.
            return appColor?.let { interactionColor ->
                homeScreenAppColor?.let { homeScreenAppColor ->
                    App(
                        id = id,
                        type = AppType.CORE,
                        name = name,
                        color = homeScreenAppColor,
                        interactionColor = interactionColor,
                        badgeCount = badgeCount,
                        url = null,
                        iconUrl = getIconUrl(),
                        resolvedDesktopUrl = null
                    )
                }
            }
        }

        fun ApiApp.toExternalApp(
            resolvedDesktopUrl: String?,
            badgeCount: Int
        ): App? {
            // External apps need only homeScreenAppColor. interactionColor is always null, url
            // comes from the record and the desktop URL comes from the caller.
            return homeScreenAppColor?.let { color ->
                App(
                    id = id,
                    type = AppType.EXTERNAL,
                    name = name,
                    color = color,
                    interactionColor = null,
                    badgeCount = badgeCount,
                    url = url,
                    iconUrl = getIconUrl(),
                    resolvedDesktopUrl = resolvedDesktopUrl
                )
            }
        }

        // The document id is the second comma-separated part; null if it is missing.
        private fun String?.getDocumentId(): String? {
            // runCatching turns the index error for input without a comma into null; for example
            // "x,y,z" gives "y" and "x" gives null.
            return runCatching { this?.split(",")?.get(1) }.getOrNull()
        }

        private fun String.getIconDownloadUrl(): String {
            // The path is relative with no host, so callers must add a base.
            return "/drive/api/previews/previewImage/$this/appIcon"
        }

        fun ApiApp.getIconUrl(): String? {
            return icon.getDocumentId()?.getIconDownloadUrl()
        }
    }
}
