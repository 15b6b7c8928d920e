/*
 * Body of a new post, with helpers that turn its attachment ids and event into the generated
 * GraphQL input types.
 */
package de.braretix.mobile.gateway.news.model

import com.apollographql.apollo.api.Optional
import de.braretix.mobile.gateway.news.generated.type.AddEventInput
import de.braretix.mobile.gateway.news.generated.type.PostAttachmentsInput
import de.braretix.mobile.gateway.util.toEpochSecond
import java.util.Date

data class AddPostData(
    val title: String,
    val text: String,
    val quillDelta: String,
    val imageIds: List<String>? = null,
    val fileIds: List<String>? = null,
    val deletionDate: Date? = null,
    val event: EventData? = null,
    val pinExpirationDate: Date? = null,
    val poll: AddPollData? = null,
    val publishDate: Date? = null,
    val commentsDisabled: Boolean? = null,
) {

    /**
     * attachmentsInput fills a missing list with an empty one once the other is set: imageIds
     * ["i1"] and fileIds null give imageIds ["i1"] and fileIds [].
     */
    companion object {
        /**
         * Null when the post has neither images nor files.
         */
        val AddPostData.attachmentsInput: PostAttachmentsInput?
            get() = if (imageIds == null && fileIds == null) null
            else PostAttachmentsInput(imageIds = imageIds.orEmpty(), fileIds = fileIds.orEmpty())

        /**
         * Null when the post has no event. Start and end dates become epoch seconds through
         * toEpochSecond, and a null attendanceEnabled or maxAttendees becomes Optional.Absent, so
         * it is left out of the input.
         */
        fun eventInputOrNull(addPostData: AddPostData): AddEventInput? =
            addPostData.event?.let { event ->
                AddEventInput(
                    startDate = event.startDate.toEpochSecond(),
                    endDate = event.endDate.toEpochSecond(),
                    attendanceEnabled = Optional.presentIfNotNull(event.attendanceEnabled),
                    maxAttendees = Optional.presentIfNotNull(event.maxAttendees),
                )
            }
    }
}
