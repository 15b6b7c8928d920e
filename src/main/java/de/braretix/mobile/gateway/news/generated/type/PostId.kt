/*
 * Maps the GraphQL custom scalar PostId onto the Kotlin String type by class name.
 */
package de.braretix.mobile.gateway.news.generated.type

import com.apollographql.apollo.api.CustomScalarType

/**
 * Id of a post
 */
public class PostId {
  public companion object {
    public val type: CustomScalarType = CustomScalarType("PostId", "kotlin.String")
  }
}
