/*
 * Describes the GraphQL object type PostTranslationContext to the Apollo runtime by its name.
 */
package de.braretix.mobile.gateway.news.generated.type

import com.apollographql.apollo.api.ObjectType

public class PostTranslationContext {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("PostTranslationContext").build()
  }
}
