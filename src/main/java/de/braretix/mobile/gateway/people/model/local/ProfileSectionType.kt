package de.braretix.mobile.gateway.people.model.local

import de.braretix.mobile.gateway.people.model.remote.LegacyProfileApiSectionType

/**
 * A sections type
 * @property DEFAULT the normal fixed style
 * @property CHRONOLOGY the related attributes form a chain in time
 */
enum class ProfileSectionType {
    DEFAULT,
    CHRONOLOGY;

    companion object {
        /**
         * This `when` has no else branch, so a new remote section type fails to compile until it
         * is mapped here.
         */
        fun LegacyProfileApiSectionType.toProfileSectionType(): ProfileSectionType = when (this) {
            LegacyProfileApiSectionType.DEFAULT -> DEFAULT
            LegacyProfileApiSectionType.CHRONOLOGY -> CHRONOLOGY
        }
    }
}
