package de.braretix.mobile.gateway.util

/**
 * A value the downstream service must have sent; null means a broken answer.
 */
fun <T : Any> notNull(value: T?): T = checkNotNull(value)

@JvmName("notNullReceiver")
fun <T : Any> T?.notNull(): T = notNull(this)
