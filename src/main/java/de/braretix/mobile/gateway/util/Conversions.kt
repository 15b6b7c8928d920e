package de.braretix.mobile.gateway.util

import java.util.Date

/**
 * Truncates toward zero, so 1999 milliseconds give 1 second.
 */
fun Date.toEpochSecond(): Long = time / 1000

/**
 * A single value as a list of one.
 */
fun String.toList(): List<String> = listOf(this)
