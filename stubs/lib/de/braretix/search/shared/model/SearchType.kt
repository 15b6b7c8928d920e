// Stand-in for the search library's shared model: only what the gateway reads of it.
package de.braretix.search.shared.model

enum class SearchType {
    PROFILE
}
