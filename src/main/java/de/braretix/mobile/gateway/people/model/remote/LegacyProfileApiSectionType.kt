/*
 * Whether a legacy profile section is a default section or a chronology.
 */
package de.braretix.mobile.gateway.people.model.remote

enum class LegacyProfileApiSectionType {
    DEFAULT,
    CHRONOLOGY
}
