/*
 * Holds the Apollo descriptors for the root Query type and for each argument its fields take.
 * Every argument definition is built only from the GraphQL argument name, while the Kotlin
 * property name follows the pattern __field_argument. So __channelPosts_limit is the argument
 * "limit" of the field channelPosts. Argument names repeat across fields, and each field keeps its
 * own definition object.
 */
package de.braretix.mobile.gateway.news.generated.type

import com.apollographql.apollo.api.CompiledArgumentDefinition
import com.apollographql.apollo.api.ObjectType

public class Query {
  public companion object {
    /**
     * Both __post_id and __channel_id build the name "id", so only the property name tells which
     * field each belongs to.
     */
    public val __post_id: CompiledArgumentDefinition =
        CompiledArgumentDefinition.Builder("id").build()

    public val __post_targetLanguage: CompiledArgumentDefinition =
        CompiledArgumentDefinition.Builder("targetLanguage").build()

    public val __likes_itemId: CompiledArgumentDefinition =
        CompiledArgumentDefinition.Builder("itemId").build()

    public val __channel_id: CompiledArgumentDefinition =
        CompiledArgumentDefinition.Builder("id").build()

    public val __channelPosts_channelId: CompiledArgumentDefinition =
        CompiledArgumentDefinition.Builder("channelId").build()

    public val __channelPosts_offset: CompiledArgumentDefinition =
        CompiledArgumentDefinition.Builder("offset").build()

    public val __channelPosts_limit: CompiledArgumentDefinition =
        CompiledArgumentDefinition.Builder("limit").build()

    public val __channelPosts_scheduled: CompiledArgumentDefinition =
        CompiledArgumentDefinition.Builder("scheduled").build()

    public val __channelPosts_pinned: CompiledArgumentDefinition =
        CompiledArgumentDefinition.Builder("pinned").build()

    public val __channelPosts_targetLanguage: CompiledArgumentDefinition =
        CompiledArgumentDefinition.Builder("targetLanguage").build()

    public val __events_offset: CompiledArgumentDefinition =
        CompiledArgumentDefinition.Builder("offset").build()

    public val __events_limit: CompiledArgumentDefinition =
        CompiledArgumentDefinition.Builder("limit").build()

    public val __events_targetLanguage: CompiledArgumentDefinition =
        CompiledArgumentDefinition.Builder("targetLanguage").build()

    /**
     * The feed field takes offset, limit, pinned and targetLanguage, which are the channelPosts
     * arguments minus channelId and scheduled.
     */
    public val __feed_offset: CompiledArgumentDefinition =
        CompiledArgumentDefinition.Builder("offset").build()

    public val __feed_limit: CompiledArgumentDefinition =
        CompiledArgumentDefinition.Builder("limit").build()

    public val __feed_pinned: CompiledArgumentDefinition =
        CompiledArgumentDefinition.Builder("pinned").build()

    public val __feed_targetLanguage: CompiledArgumentDefinition =
        CompiledArgumentDefinition.Builder("targetLanguage").build()

    /**
     * The root type is named "Query" and built with no other options set on the builder.
     */
    public val type: ObjectType = ObjectType.Builder("Query").build()
  }
}
