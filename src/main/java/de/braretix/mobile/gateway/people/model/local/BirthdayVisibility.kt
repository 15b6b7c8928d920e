package de.braretix.mobile.gateway.people.model.local

/**
 * Who sees what of a birthday: nothing, the day and month, or the full date.
 */
enum class BirthdayVisibility {
    NONE,
    /**
     * The year is left out, so the birthday shown has a null year.
     */
    DAY_AND_MONTH,
    FULL_DATE
}
