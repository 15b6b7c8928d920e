/*
 * Exposes the calling user's notification operations over HTTP under /notifications. Each handler
 * passes its path, query and body values straight to NotificationService and returns its result.
 * The defaults are set here: status ACTIVE, limit 20, an empty before and silenceAlerts false. The
 * other query parameters are required unless their type is nullable. Push-token registration has
 * one endpoint per platform, while unregistration takes the platform from the path.
 */
package de.braretix.mobile.gateway.notification.controller

import de.braretix.mobile.gateway.notification.model.ChangeList
import de.braretix.mobile.gateway.notification.model.Notification
import de.braretix.mobile.gateway.notification.model.NotificationsCount
import de.braretix.mobile.gateway.notification.model.PushToken
import de.braretix.mobile.gateway.notification.service.NotificationService
import org.springframework.web.bind.annotation.DeleteMapping
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.PutMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController

/**
 * Notification endpoints of the calling user: the notifications, their counts, push tokens and the
 * change list.
 */
@RestController
@RequestMapping("/notifications")
class NotificationController(private val notificationService: NotificationService) {

    /**
     * Lists the 20 newest active notifications unless told otherwise; before (an instant) pages
     * back from there.
     */
    @GetMapping
    fun getNotifications(
        @RequestParam("status", defaultValue = "ACTIVE") status: String,
        @RequestParam("limit", defaultValue = "20") limit: Int,
        @RequestParam("before", defaultValue = "") before: String,
    ): List<Notification> = notificationService.getNotifications(status, limit, before)

    /**
     * Matches a single path segment. /count has its own mapping, and Spring prefers that literal
     * path over this pattern.
     */
    @GetMapping("/{id}")
    fun getNotification(@PathVariable("id") notificationId: String): Notification =
        notificationService.getNotification(notificationId)

    /**
     * Gives the count of active notifications and of unopened ones, as NotificationsCount holds
     * them.
     */
    @GetMapping("/count")
    fun getNotificationsCount(): NotificationsCount = notificationService.getNotificationsCount()

    /**
     * Answers the ids of the notifications that were archived.
     */
    @PutMapping("/archive")
    fun archiveAllNotifications(): List<String> = notificationService.archiveAllNotifications()

    /**
     * Archives only the notification named in the path, unlike /archive, which archives all of
     * them.
     */
    @PutMapping("/{id}/archive")
    fun archiveNotification(@PathVariable("id") notificationId: String) =
        notificationService.archiveNotification(notificationId)

    /**
     * The ids come as a JSON array in the body, for example ["a","b"], so several notifications
     * are opened in one call.
     */
    @PutMapping("/open")
    fun openNotifications(@RequestBody notificationIds: List<String>) =
        notificationService.openNotifications(notificationIds)

    /**
     * action is a required query parameter and is passed on as given; its value is not checked
     * here.
     */
    @PutMapping("/{id}/mark")
    fun markNotification(
        @PathVariable("id") notificationId: String,
        @RequestParam("action") action: String,
    ) = notificationService.markNotification(notificationId, action)

    /**
     * The push token is required. publicKey and mobilePlatformVersion may be left out and then
     * arrive as null.
     */
    @PostMapping("/pushTokens/android")
    fun registerAndroid(
        @RequestParam("pushToken") pushToken: String,
        @RequestParam("publicKey") publicKey: String?,
        @RequestParam("mobilePlatformVersion") mobilePlatformVersion: String?,
    ): PushToken = notificationService.registerAndroid(pushToken, publicKey, mobilePlatformVersion)

    /**
     * Works like the Android registration, plus silenceAlerts, which is false when not sent.
     */
    @PostMapping("/pushTokens/ios")
    fun registerIos(
        @RequestParam("pushToken") pushToken: String,
        @RequestParam("publicKey") publicKey: String?,
        @RequestParam("silenceAlerts", defaultValue = "false") silenceAlerts: Boolean,
        @RequestParam("mobilePlatformVersion") mobilePlatformVersion: String?,
    ): PushToken = notificationService.registerIos(pushToken, publicKey, silenceAlerts, mobilePlatformVersion)

    /**
     * The platform comes from the path, as in /pushTokens/ios?pushToken=..., and is passed on as
     * written, with no case change here.
     */
    @DeleteMapping("/pushTokens/{mobilePlatform}")
    fun unregisterPushToken(
        @PathVariable("mobilePlatform") mobilePlatform: String,
        @RequestParam("pushToken") pushToken: String,
    ) = notificationService.unregisterPushToken(mobilePlatform, pushToken)

    /**
     * Without a sync token every change is listed; the answer's sync token is the one to send
     * next.
     */
    @GetMapping("/changes")
    fun getChanges(@RequestParam("syncToken") syncToken: String?): ChangeList =
        notificationService.getChanges(syncToken)
}
