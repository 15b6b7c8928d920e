/*
 * Declares the GraphQL union PostCommentReference, whose member types are the Post and Comment
 * object types.
 */
package de.braretix.mobile.gateway.news.generated.type

import com.apollographql.apollo.api.UnionType

public class PostCommentReference {
  public companion object {
    public val type: UnionType = UnionType("PostCommentReference", Post.type, Comment.type)
  }
}
