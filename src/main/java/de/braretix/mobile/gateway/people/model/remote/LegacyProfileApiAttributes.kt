package de.braretix.mobile.gateway.people.model.remote

/**
 * The attribute sections of a profile.
 */
data class LegacyProfileApiAttributes(val sections: List<LegacyProfileApiSection>) {

    companion object {
        /**
         * A shared value for a profile with no sections.
         */
        val EMPTY = LegacyProfileApiAttributes(emptyList())
    }
}
