/*
 * Converts a generated post fragment into Post. Second-based timestamps become Date, and
 * attachment ids become URLs through caller-supplied functions. The nested event and poll are
 * turned into local types. The post's allowedActions list is copied onto Post and also decides the
 * poll's export URL and vote flag. toPosts applies the same conversion to a whole list, keeping
 * its order.
 */
package de.braretix.mobile.gateway.news.model

import de.braretix.mobile.gateway.news.generated.fragment.PostFragment
import de.braretix.mobile.gateway.news.generated.type.PostAction
import de.braretix.mobile.gateway.news.model.remote.toPoll
import de.braretix.mobile.gateway.news.model.remote.toProfile
import de.braretix.mobile.gateway.people.model.local.Profile
import java.util.Date

/**
 * modified is what an update or a pin sends back as lastKnownModifyDate.
 */
data class Post(
    val id: String,
    val channelId: String,
    val title: String,
    val text: String,
    val quillDelta: String,
    val author: Profile,
    val publishDate: Date,
    val modified: Date,
    val deletionDate: Date?,
    val pinned: Boolean,
    val pinExpirationDate: Date?,
    val read: Boolean,
    val liked: Boolean,
    val likesCount: Int,
    val commentsCount: Int,
    val commentsDisabled: Boolean,
    val commentNotificationsEnabled: Boolean,
    val imageUrls: List<String>,
    val fileUrls: List<String>,
    val event: Event?,
    val poll: Poll?,
    val allowedActions: List<PostAction>,
) {
    /**
     * attendanceEnabled is non-null here, unlike in EventData, which is used for updates.
     */
    data class Event(
        val startDate: Date,
        val endDate: Date,
        val attendanceEnabled: Boolean,
        val maxAttendees: Int?,
    )

    companion object {
        /**
         * Converts seconds to milliseconds: 90L.toDate() is Date(90000).
         */
        private fun Long.toDate() = Date(this * 1000)

        /**
         * getImageUrl and getFileUrl are applied once per id, in order. A null deletion date, pin
         * expiry, event or poll stays null.
         */
        fun PostFragment.toPost(getImageUrl: (String) -> String, getFileUrl: (String) -> String): Post =
            Post(
                id = id,
                channelId = channelId,
                title = title,
                text = text,
                quillDelta = quillDelta,
                author = author.newsProfileFragment.toProfile(),
                publishDate = publishDate.toDate(),
                modified = modified.toDate(),
                deletionDate = deletionDate?.toDate(),
                pinned = pinned,
                pinExpirationDate = pinExpirationDate?.toDate(),
                read = read,
                liked = liked,
                likesCount = likesCount,
                commentsCount = commentsCount,
                commentsDisabled = commentsDisabled,
                commentNotificationsEnabled = commentNotificationsEnabled,
                imageUrls = imageIds.map(getImageUrl),
                fileUrls = fileIds.map(getFileUrl),
                event = event?.let { Event(it.startDate.toDate(), it.endDate.toDate(), it.attendanceEnabled, it.maxAttendees) },
                poll = poll?.let {
                    // Without POLL_EXPORT the poll's exportUrl becomes null, and without VOTE,
                    // voteAllowed is false.
                    toPoll(it.pollFragment, PostAction.POLL_EXPORT in allowedActions, PostAction.VOTE in allowedActions)
                },
                allowedActions = allowedActions,
            )

        /**
         * An empty list gives an empty list.
         */
        fun toPosts(
            posts: List<PostFragment>,
            getImageUrl: (String) -> String,
            getFileUrl: (String) -> String,
        ): List<Post> = posts.map { it.toPost(getImageUrl, getFileUrl) }
    }
}
