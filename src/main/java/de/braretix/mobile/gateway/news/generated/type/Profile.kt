/*
 * Describes the GraphQL object type Profile to the Apollo runtime by name.
 */
package de.braretix.mobile.gateway.news.generated.type

import com.apollographql.apollo.api.ObjectType

public class Profile {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("Profile").build()
  }
}
