package de.braretix.mobile.gateway.people.model.local

/**
 * The data needed update the absence note of the current profile.
 * @property absenceNote The absence note that should be set to the current profile
 */
data class UpdateAbsenceNoteData(
    val absenceNote: String
)
