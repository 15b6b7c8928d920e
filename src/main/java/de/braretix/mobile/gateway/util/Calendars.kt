package de.braretix.mobile.gateway.util

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * The date in UTC, the time zone Jackson reads dates in.
 */
fun Date.toCalender(): Calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { time = this@toCalender }

/**
 * Counts from 1, unlike getMonth, in whatever zone the calendar has.
 */
fun Calendar.getDay() = get(Calendar.DAY_OF_MONTH)

/**
 * Zero-based, as Calendar counts months.
 */
fun Calendar.getMonth() = get(Calendar.MONTH)

fun Calendar.getYear() = get(Calendar.YEAR)
