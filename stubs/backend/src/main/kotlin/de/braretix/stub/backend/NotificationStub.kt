// Stand-in back-end: the notification API (notifications, their counts, push tokens, change lists).
package de.braretix.stub.backend

import org.springframework.http.HttpStatus
import org.springframework.web.bind.annotation.DeleteMapping
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.PutMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController
import org.springframework.web.server.ResponseStatusException
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Keeps notifications and push tokens in concurrent maps and scopes every request to the profile
 * id Caller gives, so looking up another profile's notification by id answers 404. Each edit goes
 * through change, which swaps the immutable entry for a copy and stamps it with the next value of
 * one shared counter. The changes endpoint reads that counter first, then returns the caller's
 * entries stamped after the given token, oldest change first, with the counter value as the next
 * token. The four seeded notifications take stamps 1 to 4.
 */
data class NotificationEntry(
    val id: String,
    val appId: String,
    val title: String,
    val text: String?,
    val url: String?,
    val status: String,
    val opened: Boolean,
    val action: String?,
    val createdAt: Instant,
)
data class NotificationCounts(val active: Int, val unopened: Int)
data class PushTokenEntry(val id: String, val mobilePlatform: String, val pushToken: String)
data class NotificationChange(val type: String, val notification: NotificationEntry)
data class NotificationChanges(val changes: List<NotificationChange>, val syncToken: String)

@RestController
@RequestMapping("/notification/api")
class NotificationStub(private val caller: Caller) {

    /** A notification with its owner and the change count at its last change. */
    private class Stored(val profileId: String, var notification: NotificationEntry, var changedAt: Long)

    /** Counts the changes; a sync token is its value when the token was handed out. */
    private val changeCount = AtomicLong()
    private val notifications = ConcurrentHashMap<String, Stored>()
    private val pushTokens = ConcurrentHashMap<String, PushTokenEntry>()

    init {
        seed("profile-1", "n1", "news", "New post in Team", "Ben wrote about the summer party.", "/toro/resource/html#/news/post/p1", ACTIVE, false, "2026-12-01T09:00:00Z")
        seed("profile-1", "n2", "drive", "A file was shared with you", "welcome.txt", "/toro/resource/html#/drive/folder/d0c00001", ACTIVE, true, "2026-12-02T10:00:00Z")
        seed("profile-1", "n3", "wiki", "An article was updated", null, "/toro/resource/html#/wiki/article/a1", ARCHIVED, true, "2026-11-30T08:00:00Z")
        seed("profile-2", "n4", "news", "New post in Company", "Anna wrote about the new office.", "/toro/resource/html#/news/post/p2", ACTIVE, false, "2026-12-03T11:00:00Z")
    }

    /** The newest first; a blank before means from now on back. */
    @GetMapping("/notifications")
    fun notifications(@RequestParam status: String, @RequestParam limit: Int, @RequestParam before: String): List<NotificationEntry> {
        val bound = if (before.isBlank()) null else runCatching { Instant.parse(before) }.getOrNull()
            ?: throw ResponseStatusException(HttpStatus.BAD_REQUEST, "before is not an instant")
        return own().map { it.notification }.filter { it.status == status && (bound == null || it.createdAt < bound) }
            .sortedByDescending { it.createdAt }
            .take(limit)
    }

    @GetMapping("/notifications/count")
    fun count(): NotificationCounts {
        val active = own().map { it.notification }.filter { it.status == ACTIVE }
        return NotificationCounts(active.size, active.count { !it.opened })
    }

    @GetMapping("/notifications/{id}")
    fun notification(@PathVariable id: String) = find(id).notification

    /** Archives every active notification and answers their ids. */
    @PutMapping("/notifications/archive")
    fun archiveAll(): List<String> =
        own().filter { it.notification.status == ACTIVE }.map { change(it) { copy(status = ARCHIVED) }.id }

    @PutMapping("/notifications/{id}/archive")
    fun archive(@PathVariable id: String) {
        change(find(id)) { copy(status = ARCHIVED) }
    }

    @PutMapping("/notifications/open")
    fun open(@RequestBody ids: List<String>) {
        ids.map(::find).forEach { change(it) { copy(opened = true) } }
    }

    @PutMapping("/notifications/{id}/mark")
    fun mark(@PathVariable id: String, @RequestParam action: String) {
        change(find(id)) { copy(action = action) }
    }

    /** The body is the push token; registering it again answers the same entry. */
    @PostMapping("/pushTokens/{mobilePlatform}")
    fun register(@PathVariable mobilePlatform: String, @RequestBody pushToken: String): PushTokenEntry =
        pushTokens.computeIfAbsent(pushTokenKey(mobilePlatform, pushToken)) {
            PushTokenEntry(UUID.randomUUID().toString(), mobilePlatform, pushToken)
        }

    @DeleteMapping("/pushTokens/{mobilePlatform}")
    fun unregister(@PathVariable mobilePlatform: String, @RequestParam pushToken: String) {
        pushTokens.remove(pushTokenKey(mobilePlatform, pushToken))
            ?: throw ResponseStatusException(HttpStatus.NOT_FOUND, "No push token $pushToken")
    }

    /**
     * The caller's notifications changed after the sync token (all of them without one), and the
     * token for the next call.
     */
    @GetMapping("/changes")
    fun changes(@RequestParam syncToken: String?): NotificationChanges {
        val since = syncToken?.let { it.toLongOrNull() ?: throw ResponseStatusException(HttpStatus.BAD_REQUEST, "Unknown sync token") } ?: 0
        val next = changeCount.get()
        val changed = own().filter { it.changedAt > since }
            .sortedBy { it.changedAt }
            .map { NotificationChange("UPDATE", it.notification) }
        return NotificationChanges(changed, next.toString())
    }

    private fun seed(profileId: String, id: String, appId: String, title: String, text: String?, url: String, status: String, opened: Boolean, createdAt: String) {
        val notification = NotificationEntry(id, appId, title, text, url, status, opened, null, Instant.parse(createdAt))
        notifications[id] = Stored(profileId, notification, changeCount.incrementAndGet())
    }

    private fun own() = caller.profileId().let { profileId -> notifications.values.filter { it.profileId == profileId } }

    private fun find(id: String) = notifications[id]?.takeIf { it.profileId == caller.profileId() }
        ?: throw ResponseStatusException(HttpStatus.NOT_FOUND, "No notification $id")

    private fun change(stored: Stored, update: NotificationEntry.() -> NotificationEntry): NotificationEntry {
        synchronized(stored) {
            stored.notification = stored.notification.update()
            stored.changedAt = changeCount.incrementAndGet()
        }
        return stored.notification
    }

    private fun pushTokenKey(mobilePlatform: String, pushToken: String) = "${caller.profileId()}/$mobilePlatform/$pushToken"

    companion object {
        private const val ACTIVE = "ACTIVE"
        private const val ARCHIVED = "ARCHIVED"
    }
}
