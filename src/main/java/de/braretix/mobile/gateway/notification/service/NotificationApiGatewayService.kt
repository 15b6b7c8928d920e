package de.braretix.mobile.gateway.notification.service

import de.braretix.mobile.gateway.notification.model.ApiChangeList
import de.braretix.mobile.gateway.notification.model.Notification
import de.braretix.mobile.gateway.notification.model.NotificationsCount
import de.braretix.mobile.gateway.notification.model.PushToken
import de.braretix.mobile.gateway.util.buildUri
import de.braretix.mobile.gateway.util.get
import de.braretix.mobile.gateway.util.mapErrorToHttp
import de.braretix.mobile.gateway.util.notNull
import de.braretix.mobile.gateway.util.put
import kotlinx.coroutines.reactor.awaitSingleOrNull
import kotlinx.coroutines.runBlocking
import org.springframework.beans.factory.annotation.Value
import org.springframework.stereotype.Service
import org.springframework.web.reactive.function.client.WebClient
import org.springframework.web.util.UriComponentsBuilder
import java.net.URI

/**
 * Calls the notification API for the calling user, who is known there from the forwarded token.
 * Each method blocks until the answer has arrived.
 */
@Service
class NotificationApiGatewayService(
    @Value("\${just.notification.api.url}") private val notificationApiUrl: String,
    private val webClient: WebClient,
) {
    /**
     * Built once at construction; a trailing slash in the configured URL would give a double slash
     * in every path.
     */
    private val notificationsUrl = "$notificationApiUrl/notifications"

    /**
     * A blank before lists from the newest notification on.
     */
    fun getNotifications(status: String, limit: Int, before: String): List<Notification> =
        webClient.get<List<Notification>>(buildUri(notificationsUrl, mapOf("status" to status, "limit" to limit, "before" to before)))

    fun getNotification(notificationId: String): Notification = runBlocking {
        // The id is a URI variable, so it is encoded and cannot add path segments.
        webClient.get().uri("$notificationsUrl/{id}", notificationId)
            .retrieve()
            .bodyToMono(NotificationTypeReference())
            .mapErrorToHttp()
            .awaitSingleOrNull()
            .notNull()
    }

    fun getNotificationsCount(): NotificationsCount = webClient.get<NotificationsCount>(buildUri("$notificationsUrl/count"))

    /**
     * Answers the ids of the notifications that were archived.
     */
    fun archiveAllNotifications(): List<String> = webClient.put<List<String>>("$notificationsUrl/archive")

    fun archiveNotification(notificationId: String) = runBlocking {
        archiveNotificationPut(webClient, buildUri("$notificationsUrl/$notificationId/archive"))
    }

    fun openNotifications(notificationIds: List<String>) = runBlocking {
        openNotificationsPut(webClient, buildUri("$notificationsUrl/open"), notificationIds)
    }

    fun markNotification(notificationId: String, action: String) {
        webClient.put<Unit>("$notificationsUrl/{id}/mark?action={action}", notificationId, action)
    }

    /**
     * The push token is the body; the other values go as query parameters, left out when null.
     */
    fun registerAndroid(pushToken: String, publicKey: String?, mobilePlatformVersion: String?): PushToken = runBlocking {
        // ANDROID is fixed here, and only non-null values become query parameters.
        val uri = buildPushTokenUri(ANDROID, mapOf("publicKey" to publicKey, "mobilePlatformVersion" to mobilePlatformVersion))
        registerAndroidPost(webClient, uri, pushToken)
    }

    fun registerIos(pushToken: String, publicKey: String?, silenceAlerts: Boolean, mobilePlatformVersion: String?): PushToken = runBlocking {
        // silenceAlerts is never null, so it is always sent, false included.
        val params = mapOf("publicKey" to publicKey, "silenceAlerts" to silenceAlerts, "mobilePlatformVersion" to mobilePlatformVersion)
        webClient.postPushToken(buildPushTokenUri(IOS, params), pushToken)
    }

    fun unregisterPushToken(mobilePlatform: String, pushToken: String) = runBlocking {
        // Here the push token is a query parameter, while registration sends it as the body.
        webClient.deletePushToken(buildPushTokenUri(mobilePlatform, mapOf("pushToken" to pushToken)))
    }

    /**
     * Without a sync token the API lists every notification.
     */
    fun getChanges(syncToken: String?): ApiChangeList = runBlocking {
        // A null token sends no syncToken parameter at all rather than an empty one, so the API
        // lists every change.
        changesGet(webClient, buildUri("$notificationApiUrl/changes", syncToken?.let { mapOf("syncToken" to it) } ?: emptyMap()))
    }

    // The values are URI variables, so they are encoded strictly: a "+" of a Base64 public key
    // reaches the API as "%2B", not as a space.
    private fun buildPushTokenUri(mobilePlatform: String, params: Map<String, Any?>): URI =
        UriComponentsBuilder.fromUriString("$notificationApiUrl/pushTokens/{mobilePlatform}")
            .apply { params.filterValues { it != null }.keys.forEach { queryParam(it, "{$it}") } }
            .encode()
            .buildAndExpand(params + ("mobilePlatform" to mobilePlatform))
            .toUri()

    companion object {
        private const val ANDROID = "ANDROID"
        private const val IOS = "IOS"
    }
}
