/*
 * Passes notification reads, archive, open and mark actions, and push token registration straight
 * to NotificationApiGatewayService with the arguments unchanged. getChanges builds the sync change
 * list: it decodes the client's token, then either asks only for notification changes or also
 * collects every app theme as an update change. The injected clock decides which path applies and
 * which instant the result carries.
 */
package de.braretix.mobile.gateway.notification.service

import de.braretix.mobile.gateway.app.service.AppService
import de.braretix.mobile.gateway.notification.model.ApiChangeList
import de.braretix.mobile.gateway.notification.model.Change
import de.braretix.mobile.gateway.notification.model.ChangeList
import de.braretix.mobile.gateway.notification.model.Notification
import de.braretix.mobile.gateway.notification.model.NotificationSyncToken
import de.braretix.mobile.gateway.notification.model.NotificationsCount
import de.braretix.mobile.gateway.notification.model.PushToken

import java.time.Clock

import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

import org.springframework.stereotype.Service

@Service
@Suppress("TooManyFunctions")
class NotificationService(
	private val notificationApiGatewayService: NotificationApiGatewayService,
	private val appService: AppService,
	private val clock: Clock,
) {
	fun getNotifications(status: String, limit: Int, before: String): List<Notification> =
		notificationApiGatewayService.getNotifications(status, limit, before)

	fun getNotification(notificationId: String): Notification =
		notificationApiGatewayService.getNotification(notificationId)

	fun getNotificationsCount(): NotificationsCount =
		notificationApiGatewayService.getNotificationsCount()

	fun archiveAllNotifications(): List<String> =
		notificationApiGatewayService.archiveAllNotifications()

	fun archiveNotification(notificationId: String) =
		notificationApiGatewayService.archiveNotification(notificationId)

	fun openNotifications(notificationIds: List<String>) =
		notificationApiGatewayService.openNotifications(notificationIds)

	fun markNotification(notificationId: String, action: String) =
		notificationApiGatewayService.markNotification(notificationId, action)

	fun registerAndroid(pushToken: String, publicKey: String?, mobilePlatformVersion: String?): PushToken =
		notificationApiGatewayService.registerAndroid(pushToken, publicKey, mobilePlatformVersion)

	fun registerIos(pushToken: String, publicKey: String?, silenceAlerts: Boolean, mobilePlatformVersion: String?): PushToken =
		notificationApiGatewayService.registerIos(pushToken, publicKey, silenceAlerts, mobilePlatformVersion)

	fun unregisterPushToken(mobilePlatform: String, pushToken: String) =
		notificationApiGatewayService.unregisterPushToken(mobilePlatform, pushToken)

	/**
	 * When the decoded token allows skipping app themes, only notification changes are fetched and
	 * the token's earlier app-theme instant is carried forward; otherwise app themes are added and
	 * the result is stamped with the current instant.
	 */
	fun getChanges(token: String?): ChangeList {
		val decodedToken = NotificationSyncToken.decode(token)
		// The instant is read once so the skip check and the stamp on the returned list use the
		// same value.
		val now = clock.instant()
		if (decodedToken != null && NotificationSyncToken.maySkipAppThemes(decodedToken, now)) {
			// App themes are skipped, so the instant at which they were last included is kept
			return ApiChangeList.toChangeList(
				apiChanges = notificationApiGatewayService.getChanges(decodedToken.apiSyncToken),
				overallSyncTokenInstant = decodedToken.includedAppThemesAt,
			)
		}
		// runBlocking holds the calling thread until both deferred results are awaited; the two
		// async blocks share its single-thread event loop, so they overlap only if the calls
		// suspend.
		return runBlocking {
			// If the token does not decode, the raw token, or null, goes to the notification API
			// as is.
			val notificationServiceSyncToken = decodedToken?.apiSyncToken ?: token
			val notificationChangeListDeferred = async {
				notificationApiGatewayService.getChanges(notificationServiceSyncToken)
			}
			val updatedAppThemesDeferred = async {
				// Each app theme becomes an update change, so the client gets the full theme set,
				// not a delta.
				appService.getAppThemes().map { Change.toUpdateChange(it) }
			}
			// "overallSyncTokenInstant" will be the current Instant because all app themes were included
			ApiChangeList.toChangeList(
				apiChanges = notificationChangeListDeferred.await(),
				overallSyncTokenInstant = now,
				updatedAppThemes = updatedAppThemesDeferred.await(),
			)
		}
	}
}
