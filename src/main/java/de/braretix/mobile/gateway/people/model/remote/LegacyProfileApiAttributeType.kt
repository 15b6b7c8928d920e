/*
 * The kinds of profile attribute the legacy profile API describes.
 */
package de.braretix.mobile.gateway.people.model.remote

enum class LegacyProfileApiAttributeType {
    TEXT,
    TEXT_PHONE,
    TEXTAREA,
    SELECT,
    CHECKRADIO,
    MONTH_YEAR_PERIOD,
    DESCRIPTION
}
