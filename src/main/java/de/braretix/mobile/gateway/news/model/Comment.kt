/*
 * Converts generated GraphQL comment fragments into Comment. A top-level fragment becomes a
 * comment whose responses are converted one level down. Each response becomes a comment with null
 * responses, so the tree never goes deeper than two levels. Creation times arrive in seconds and
 * are multiplied by 1000 for Date.
 */
package de.braretix.mobile.gateway.news.model

import de.braretix.mobile.gateway.news.generated.fragment.CommentFragment
import de.braretix.mobile.gateway.news.model.remote.toProfile
import de.braretix.mobile.gateway.people.model.local.Profile
import java.util.Date

/**
 * A comment on a post; only comments on the post itself carry responses.
 */
data class Comment(
    val id: String,
    val text: String,
    val quillDelta: String,
    val author: Profile,
    val created: Date,
    val likesCount: Int,
    val liked: Boolean,
    val attachmentIds: List<String>,
    val responses: List<Comment>?,
) {

    companion object {
        /**
         * Example: created = 60 gives Date(60000), one minute after the epoch. An empty responses
         * list stays an empty list, not null.
         */
        fun CommentFragment.toComment(): Comment =
            Comment(
                id = id,
                text = text,
                quillDelta = quillDelta,
                author = author.newsProfileFragment.toProfile(),
                created = Date(created * 1000),
                likesCount = likesCount,
                liked = liked,
                attachmentIds = attachmentIds,
                responses = responses.map { it.toComment() },
            )

        /**
         * Responses get null rather than an empty list, which marks them as replies without
         * responses of their own.
         */
        private fun CommentFragment.Response.toComment(): Comment =
            Comment(
                id = id,
                text = text,
                quillDelta = quillDelta,
                author = author.newsProfileFragment.toProfile(),
                created = Date(created * 1000),
                likesCount = likesCount,
                liked = liked,
                attachmentIds = attachmentIds,
                responses = null,
            )

        /**
         * Keeps the input order, and an empty list gives an empty list.
         */
        fun CommentFragmentsToComments(comments: List<CommentFragment>): List<Comment> = comments.map { it.toComment() }
    }
}
