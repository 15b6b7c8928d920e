/*
 * A chapter with its articles as list entries and desktop link.
 */
package de.braretix.mobile.gateway.wiki.model

data class WikiChapter(
    val id: String,
    val wikiId: String,
    val title: String,
    val articles: List<WikiItem>,
    val url: String,
)
