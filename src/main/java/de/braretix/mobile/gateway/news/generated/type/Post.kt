/*
 * Describes the GraphQL object type Post to the Apollo runtime by name.
 */
package de.braretix.mobile.gateway.news.generated.type

import com.apollographql.apollo.api.ObjectType

public class Post {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("Post").build()
  }
}
