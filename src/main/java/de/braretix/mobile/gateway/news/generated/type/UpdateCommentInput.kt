package de.braretix.mobile.gateway.news.generated.type

import com.apollographql.apollo.api.Optional

/**
 * Input to update an existing comment.
 *
 * @param commentId Id of the comment to update
 */
public data class UpdateCommentInput(
  public val commentId: String,
  public val attachmentIds: Optional<List<String>?> = Optional.Absent,
  public val text: Optional<CommentTextInput?> = Optional.Absent,
)
