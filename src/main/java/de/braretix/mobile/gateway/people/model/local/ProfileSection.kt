/*
 * Maps the legacy attribute sections into local sections, converting each section's name, type and
 * attribute blocks. Sections that end up with no attribute blocks are dropped from the result, and
 * the input order of the remaining sections is kept.
 */
package de.braretix.mobile.gateway.people.model.local

import de.braretix.mobile.gateway.people.model.local.ProfileAttributeBlock.Companion.toAttributeBlocks
import de.braretix.mobile.gateway.people.model.local.ProfileSectionType.Companion.toProfileSectionType
import de.braretix.mobile.gateway.people.model.remote.LegacyProfileApiAttributes
import de.braretix.mobile.gateway.people.model.remote.LegacyProfileApiSection

data class ProfileSection(
    val key: String,
    val type: ProfileSectionType,
    val attributeBlocks: List<ProfileAttributeBlock>
) {

    companion object {

        fun LegacyProfileApiAttributes.toProfileSections(): List<ProfileSection> {
            // The filter runs after mapping, so emptiness is judged on what toAttributeBlocks
            // returns rather than on the legacy blocks.
            return sections
                .map { it.toProfileSection() }
                .filter { it.attributeBlocks.isNotEmpty() }
        }

        private fun LegacyProfileApiSection.toProfileSection(): ProfileSection {
            return ProfileSection(
                key = name,
                type = type.toProfileSectionType(),
                attributeBlocks = attributeBlocks.toAttributeBlocks()
            )
        }

    }

}
