/*
 * Pairs the remote settings and user; neither property is nullable.
 */
package de.braretix.mobile.gateway.toro.model.remote

data class ApiMobileAppsInfo(
    val settings: ApiMobileAppsSettings,
    val user: ApiMobileAppsUser
)
