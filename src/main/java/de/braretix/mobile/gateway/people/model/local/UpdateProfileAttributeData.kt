package de.braretix.mobile.gateway.people.model.local

/**
 * The data needed to update a single profile attribute.
 * @property key The key that uniquely identifies the profile attribute
 * @property values The values that should be set to the corresponding profile attribute, may be empty
 */
data class UpdateProfileAttributeData(
    val key: String,
    val values: List<String>
)
