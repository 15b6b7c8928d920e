/*
 * Gives the local model its own enum of attribute types, each constant mapped by name from the
 * legacy API type.
 */
package de.braretix.mobile.gateway.people.model.local

import de.braretix.mobile.gateway.people.model.remote.LegacyProfileApiAttributeType

enum class ProfileAttributeType {
    TEXT,
    TEXT_PHONE,
    TEXTAREA,
    SELECT,
    CHECKRADIO,
    MONTH_YEAR_PERIOD,
    DESCRIPTION;

    companion object {
        /**
         * The when has no else branch, so a constant added to the legacy enum breaks compilation
         * here until it is mapped.
         */
        fun LegacyProfileApiAttributeType.toProfileAttributeType() = when (this) {
            LegacyProfileApiAttributeType.TEXT -> TEXT
            LegacyProfileApiAttributeType.TEXT_PHONE -> TEXT_PHONE
            LegacyProfileApiAttributeType.TEXTAREA -> TEXTAREA
            LegacyProfileApiAttributeType.SELECT -> SELECT
            LegacyProfileApiAttributeType.CHECKRADIO -> CHECKRADIO
            LegacyProfileApiAttributeType.MONTH_YEAR_PERIOD -> MONTH_YEAR_PERIOD
            LegacyProfileApiAttributeType.DESCRIPTION -> DESCRIPTION
        }
    }
}
