package de.braretix.mobile.gateway.notification.model

/**
 * A registered push token; mobilePlatform is ANDROID or IOS.
 */
data class PushToken(
    val id: String,
    val mobilePlatform: String,
    val pushToken: String,
)
