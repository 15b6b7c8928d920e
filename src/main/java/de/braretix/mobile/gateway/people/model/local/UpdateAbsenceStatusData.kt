package de.braretix.mobile.gateway.people.model.local

/**
 * The data needed update the absence status of the current profile.
 * @property absent If the current profile should be set to absent (true) or not.
 */
data class UpdateAbsenceStatusData(
    val absent: Boolean
)
