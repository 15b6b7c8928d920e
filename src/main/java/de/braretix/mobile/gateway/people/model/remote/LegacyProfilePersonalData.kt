package de.braretix.mobile.gateway.people.model.remote

import de.braretix.mobile.gateway.people.model.local.BirthdayVisibility
import java.util.Date

/**
 * A profile's own personal data: the full date of birth and who may see it.
 */
data class LegacyProfilePersonalData(
    val birthdayDate: Date?,
    val birthdayVisibility: BirthdayVisibility?,
)
