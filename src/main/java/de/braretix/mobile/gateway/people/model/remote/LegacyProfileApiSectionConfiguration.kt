/*
 * A profile section's configuration: its type, multiple flag and attribute configurations.
 */
package de.braretix.mobile.gateway.people.model.remote

data class LegacyProfileApiSectionConfiguration(
    val name: String,
    val multiple: Boolean,
    val type: LegacyProfileApiSectionType,
    val attributes: List<LegacyProfileApiAttributeConfiguration>,
)
