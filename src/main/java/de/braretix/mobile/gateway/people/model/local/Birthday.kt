package de.braretix.mobile.gateway.people.model.local

/**
 * A birthday; month counts from 1.
 */
data class Birthday(val day: Int, val month: Int, val year: Int?)
