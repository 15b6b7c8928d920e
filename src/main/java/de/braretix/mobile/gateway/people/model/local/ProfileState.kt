package de.braretix.mobile.gateway.people.model.local

import de.braretix.mobile.gateway.news.generated.type.ProfileStatus
import de.braretix.mobile.gateway.people.model.remote.LegacyProfileApiProfile
import de.braretix.search.shared.model.SearchResult
import de.braretix.search.shared.model.SearchType

/**
 * Full profile state of a user with statuses: active, blocked and deleted.
 *
 * The active and blocked flags of a [SearchResult] are stored in the [SearchResult.additionalFields] map.
 */
enum class ProfileState {
    ACTIVE, BLOCKED, DEACTIVATED, DEACTIVATED_BLOCKED, DELETED;

    companion object {
        /**
         * Creates a [ProfileState] from the given profile.
         */
        val LegacyProfileApiProfile.profileState: ProfileState
            get() = when {
                // Deleted is checked first, so a deleted profile is DELETED whatever its blocked
                // and active flags say.
                deleted -> DELETED
                // When blocked, the active flag chooses between BLOCKED and DEACTIVATED_BLOCKED,
                // e.g. blocked=true with active=false gives DEACTIVATED_BLOCKED.
                blocked -> when {
                    active -> BLOCKED
                    else -> DEACTIVATED_BLOCKED
                }

                else -> when {
                    active -> ACTIVE
                    else -> DEACTIVATED
                }
            }

        fun ProfileStatus.toProfileState(): ProfileState {
            return when (this) {
                ProfileStatus.ACTIVE -> ACTIVE
                ProfileStatus.INACTIVE -> DEACTIVATED
                ProfileStatus.BLOCKED -> BLOCKED
                ProfileStatus.INACTIVE_BLOCKED -> DEACTIVATED_BLOCKED
                ProfileStatus.DELETED -> DELETED
                // An unrecognised status from the news schema falls back to ACTIVE, not to null.
                ProfileStatus.UNKNOWN__ -> ACTIVE
            }
        }

        /**
         * This has the same mapping as the news status above but no unknown entry, so a new value
         * in this schema fails to compile until it is mapped here.
         */
        fun de.braretix.mobile.gateway.wiki.generated.models.ProfileStatus.toProfileState(): ProfileState {
            return when (this) {
                de.braretix.mobile.gateway.wiki.generated.models.ProfileStatus.ACTIVE -> ACTIVE
                de.braretix.mobile.gateway.wiki.generated.models.ProfileStatus.INACTIVE -> DEACTIVATED
                de.braretix.mobile.gateway.wiki.generated.models.ProfileStatus.BLOCKED -> BLOCKED
                de.braretix.mobile.gateway.wiki.generated.models.ProfileStatus.INACTIVE_BLOCKED -> DEACTIVATED_BLOCKED
                de.braretix.mobile.gateway.wiki.generated.models.ProfileStatus.DELETED -> DELETED
            }
        }

        /**
         * Creates a [ProfileState] from [active] and [blocked] properties.
         */
        fun profileStateOf(active: Boolean, blocked: Boolean) =
            when {
                // This matches the legacy profile mapping minus the deleted check, so it never
                // returns DELETED.
                blocked -> when {
                    active -> BLOCKED
                    else -> DEACTIVATED_BLOCKED
                }

                else -> when {
                    active -> ACTIVE
                    else -> DEACTIVATED
                }
            }

        /**
         * Creates a [ProfileState] from [active] and [blocked] properties, or null if either of them is missing.
         */
        private fun profileStateOrNull(active: Boolean?, blocked: Boolean?) =
            if (active != null && blocked != null) {
                profileStateOf(active, blocked)
            } else null

        /**
         * Reads the active and blocked flags from the search result's
         * additional fields with the "ACTIVE" and "BLOCKED" keys
         * and creates the corresponding [ProfileState].
         */
        val SearchResult.profileState: ProfileState?
            get() = if (type == SearchType.PROFILE) {
                // Only the first value under each key counts. Any text other than "true" in any
                // letter case reads as false, and a missing key gives null.
                profileStateOrNull(
                    active = additionalFields["ACTIVE"]?.firstOrNull()?.toBoolean(),
                    blocked = additionalFields["BLOCKED"]?.firstOrNull()?.toBoolean()
                )
            } else null
    }


}
