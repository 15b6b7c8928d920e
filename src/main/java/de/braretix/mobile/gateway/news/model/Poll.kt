package de.braretix.mobile.gateway.news.model

import de.braretix.mobile.gateway.news.generated.type.PollPrivacy

/**
 * exportUrl is set only when the user may export the poll.
 */
data class Poll(
    val id: String,
    val question: String,
    val allowMultipleAnswers: Boolean,
    val privacy: PollPrivacy,
    val answers: List<Answer>,
    val votersCount: Int,
    val exportUrl: String?,
    val voteAllowed: Boolean,
) {
    /**
     * votesCount counts this answer alone, while the poll's votersCount counts voters; votedByMe
     * is the calling user's choice.
     */
    data class Answer(
        val id: String,
        val text: String,
        val votesCount: Int,
        val votedByMe: Boolean,
    )
}
