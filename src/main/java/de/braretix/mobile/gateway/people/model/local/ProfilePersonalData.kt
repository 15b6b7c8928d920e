/*
 * Converts legacy personal data into a local birthday and visibility pair. A missing date gives a
 * null birthday, and a missing visibility defaults to NONE. toBirthday splits the date through a
 * calendar into day, month and year.
 */
package de.braretix.mobile.gateway.people.model.local

import de.braretix.mobile.gateway.people.model.remote.LegacyProfilePersonalData
import de.braretix.mobile.gateway.util.getDay
import de.braretix.mobile.gateway.util.getMonth
import de.braretix.mobile.gateway.util.getYear
import de.braretix.mobile.gateway.util.toCalender
import java.util.Date

data class ProfilePersonalData(val birthday: Birthday?, val visibility: BirthdayVisibility) {

    companion object {

        fun LegacyProfilePersonalData.toProfilePersonalData() = ProfilePersonalData(
            birthday = birthdayDate?.toBirthday(),
            visibility = birthdayVisibility ?: BirthdayVisibility.NONE
        )

        private fun Date.toBirthday(): Birthday {
            val date = toCalender()
            // Calendar months are zero-based
            return Birthday(
                day = date.getDay(),
                month = date.getMonth() + 1,
                year = date.getYear()
            )
        }

    }

}
