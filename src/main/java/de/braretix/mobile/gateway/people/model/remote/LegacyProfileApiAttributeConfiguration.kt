package de.braretix.mobile.gateway.people.model.remote

/**
 * An attribute of a section; values are the allowed values of a SELECT or CHECKRADIO attribute.
 */
data class LegacyProfileApiAttributeConfiguration(
    val name: String,
    val type: LegacyProfileApiAttributeType,
    val required: Boolean,
    val multiple: Boolean,
    val maxLength: Int,
    val readOnly: Boolean,
    val values: List<String>,
)
