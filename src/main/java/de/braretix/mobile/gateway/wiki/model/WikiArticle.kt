package de.braretix.mobile.gateway.wiki.model

import java.time.OffsetDateTime

/**
 * An article; content is its HTML, in the requested translation language where one was asked for.
 */
data class WikiArticle(
    val id: String,
    val chapterId: String,
    val title: String,
    val content: String,
    val modified: OffsetDateTime,
    val url: String,
)
