/*
 * The poll part of a new post's body, with a conversion into the generated AddPollInput.
 */
package de.braretix.mobile.gateway.news.model

import com.apollographql.apollo.api.Optional
import de.braretix.mobile.gateway.news.generated.type.AddPollInput
import de.braretix.mobile.gateway.news.generated.type.PollPrivacy

data class AddPollData(
    val question: String,
    val answers: List<String>,
    val allowMultipleAnswers: Boolean? = null,
    val privacy: PollPrivacy? = null,
) {

    companion object {
        /**
         * question and answers are copied as they are. A null allowMultipleAnswers or privacy
         * becomes Optional.Absent, so that field is left out of the input.
         */
        fun AddPollData.toAddPollInput(): AddPollInput =
            AddPollInput(
                question = question,
                answers = answers,
                allowMultipleAnswers = Optional.presentIfNotNull(allowMultipleAnswers),
                privacy = Optional.presentIfNotNull(privacy),
            )
    }
}
