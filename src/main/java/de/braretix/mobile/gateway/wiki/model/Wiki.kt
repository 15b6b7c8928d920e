/*
 * A wiki with its chapters as list entries and desktop link.
 */
package de.braretix.mobile.gateway.wiki.model

data class Wiki(
    val id: String,
    val title: String,
    val description: String?,
    val subscribed: Boolean,
    val chapters: List<WikiItem>,
    val url: String,
)
