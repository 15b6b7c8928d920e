/*
 * Maps the GraphQL custom scalar ProfileId onto Kotlin String, so its values surface as plain
 * strings.
 */
package de.braretix.mobile.gateway.news.generated.type

import com.apollographql.apollo.api.CustomScalarType

/**
 * Id of a profile
 */
public class ProfileId {
  public companion object {
    public val type: CustomScalarType = CustomScalarType("ProfileId", "kotlin.String")
  }
}
