/*
 * Builds theme entries from remote app records, keeping only core apps that have both colors.
 * appColor becomes the theme color, homeScreenAppColor becomes the icon background, and the icon
 * URL comes from App's shared helper.
 */
package de.braretix.mobile.gateway.app.model.local

import de.braretix.mobile.gateway.app.model.remote.ApiApp

data class AppTheme(
    val appId: String,
    val appName: String,
    val appColor: String,
    val appIconBackground: String,
    val appIconUrl: String?
) {

    companion object {

        fun List<ApiApp>.toAppThemes(): List<AppTheme> {
            // The filter runs before mapNotNull, which drops core apps lacking a color, and the
            // input order is kept.
            return filter { app -> app.isCoreApp }
                .mapNotNull { app -> app.toAppTheme() }
        }

        private fun ApiApp.toAppTheme(): AppTheme? {
            return appColor?.let { interactionColor ->
                homeScreenAppColor?.let { homeScreenAppColor ->
                    AppTheme(
                        appId = id,
                        appName = name,
                        appColor = interactionColor,
                        appIconBackground = homeScreenAppColor,
                        appIconUrl = with(App.Companion) { getIconUrl() }
                    )
                }
            }
        }
    }
}
