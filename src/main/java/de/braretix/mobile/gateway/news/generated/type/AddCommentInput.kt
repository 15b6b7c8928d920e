/*
 * Comment input where referenceId is required; attachmentIds and text are omitted unless set, and
 * Optional.present(null) sends an explicit null.
 */
package de.braretix.mobile.gateway.news.generated.type

import com.apollographql.apollo.api.Optional

public data class AddCommentInput(
  public val referenceId: Any,
  public val attachmentIds: Optional<List<String>?> = Optional.absent(),
  public val text: Optional<CommentTextInput?> = Optional.absent(),
)
