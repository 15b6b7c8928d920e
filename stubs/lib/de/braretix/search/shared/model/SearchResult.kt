// Stand-in for the search library's shared model: only what the gateway reads of it.
package de.braretix.search.shared.model

data class SearchResult(
    val type: SearchType,
    val additionalFields: Map<String, List<String>>,
)
