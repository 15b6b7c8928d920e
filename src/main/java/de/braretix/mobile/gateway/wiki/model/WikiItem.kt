package de.braretix.mobile.gateway.wiki.model

/**
 * A wiki, chapter or article as a list entry, with its desktop link.
 */
data class WikiItem(
    val id: String,
    val type: WikiItemType,
    val title: String,
    val teaser: String?,
    val url: String,
)
