package de.braretix.mobile.gateway.wiki.model

/**
 * The new title and HTML content of an article.
 */
data class UpdateWikiArticleData(val title: String, val content: String)
