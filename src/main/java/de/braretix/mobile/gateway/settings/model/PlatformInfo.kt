package de.braretix.mobile.gateway.settings.model

/**
 * The calling user and the platform settings, from one read.
 */
data class PlatformInfo(
    val user: User,
    val settings: PlatformSettings,
)
