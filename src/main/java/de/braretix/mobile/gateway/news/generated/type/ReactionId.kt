/*
 * Maps the GraphQL custom scalar ReactionId onto the Kotlin String type by class name.
 */
package de.braretix.mobile.gateway.news.generated.type

import com.apollographql.apollo.api.CustomScalarType

/**
 * Id of a reaction
 */
public class ReactionId {
  public companion object {
    public val type: CustomScalarType = CustomScalarType("ReactionId", "kotlin.String")
  }
}
