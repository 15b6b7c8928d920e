/*
 * Describes a partial post update, with helpers that turn its fields into the nullable values the
 * GraphQL input takes. The two delete flags default to false, and their helpers turn false into
 * null, so they only yield a value when set. The event is converted whole, with its dates as epoch
 * seconds.
 */
package de.braretix.mobile.gateway.news.model

import com.apollographql.apollo.api.Optional
import de.braretix.mobile.gateway.news.generated.type.UpdateEventInput
import de.braretix.mobile.gateway.util.toEpochSecond
import java.util.Date

/**
 * Fields left null stay unchanged; lastKnownModifyDate is the post's modified date as the client
 * last read it.
 */
data class UpdatePostData(
    val lastKnownModifyDate: Date,
    val channelId: String? = null,
    val title: String? = null,
    val text: String? = null,
    val quillDelta: String? = null,
    val postAttachments: UpdatePostAttachmentsData? = null,
    val poll: AddPollData? = null,
    val deletePoll: Boolean = false,
    val event: EventData? = null,
    val commentsDisabled: Boolean? = null,
    val deletionDate: UpdateDateData? = null,
    val removeDeleteDate: Boolean = false,
    val pinned: Boolean? = null,
    val pinExpirationDate: UpdateDateData? = null,
    val publishDate: UpdateDateData? = null,
) {

    companion object {
        /**
         * false becomes null and true stays true, so only a requested poll deletion yields a
         * value.
         */
        fun UpdatePostData.deletePollOrNull(): Boolean? = deletePoll.takeIf { it }

        /**
         * Works like deletePollOrNull, but for removing the deletion date.
         */
        fun UpdatePostData.removeDeleteDateOrNull(): Boolean? = removeDeleteDate.takeIf { it }

        /**
         * Unlike the two flags above, false passes through as false, so a request to unpin can be
         * expressed.
         */
        fun UpdatePostData.pinOrNull(): Boolean? = pinned

        /**
         * Start and end are always present, while attendance and max attendees are present only
         * when non-null. A missing event gives null.
         */
        fun getEventInput(updatePostData: UpdatePostData): UpdateEventInput? =
            updatePostData.event?.let { event ->
                UpdateEventInput(
                    startDate = Optional.present(event.startDate.toEpochSecond()),
                    endDate = Optional.present(event.endDate.toEpochSecond()),
                    attendanceEnabled = Optional.presentIfNotNull(event.attendanceEnabled),
                    maxAttendees = Optional.presentIfNotNull(event.maxAttendees),
                )
            }
    }
}
