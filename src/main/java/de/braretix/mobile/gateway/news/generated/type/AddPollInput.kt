/*
 * Poll input needing a question and answers; allowMultipleAnswers and privacy stay omitted unless
 * set, and neither accepts null.
 */
package de.braretix.mobile.gateway.news.generated.type

import com.apollographql.apollo.api.Optional

public data class AddPollInput(
  public val question: String,
  public val answers: List<String>,
  public val allowMultipleAnswers: Optional<Boolean> = Optional.absent(),
  public val privacy: Optional<PollPrivacy> = Optional.absent(),
)
