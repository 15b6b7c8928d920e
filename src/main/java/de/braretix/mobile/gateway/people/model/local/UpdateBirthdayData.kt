package de.braretix.mobile.gateway.people.model.local

import java.util.Date

/**
 * The data collected, when updating the users birthday info.
 * @property date The date of birth to be set, null when it should be deleted.
 * @property visibility The visibility of the birthday to be set.
 */
data class UpdateBirthdayData(
    val date: Date?,
    val visibility: BirthdayVisibility
)
