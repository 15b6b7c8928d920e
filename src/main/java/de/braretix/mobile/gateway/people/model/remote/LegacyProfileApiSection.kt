package de.braretix.mobile.gateway.people.model.remote

/**
 * A section of a profile's attributes; each block maps attribute names to their values, and a
 * block's index in the list is its id.
 */
data class LegacyProfileApiSection(
    val name: String,
    val type: LegacyProfileApiSectionType,
    val attributeBlocks: List<Map<String, List<String>>>,
)
