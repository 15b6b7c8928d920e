/*
 * Kind of a WikiItem; WikiService maps generated types here by name.
 */
package de.braretix.mobile.gateway.wiki.model

enum class WikiItemType {
    WIKI,
    CHAPTER,
    ARTICLE
}
