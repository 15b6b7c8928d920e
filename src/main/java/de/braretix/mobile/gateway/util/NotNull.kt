package de.braretix.mobile.gateway.util

/**
 * A value the downstream service must have sent; null means a broken answer.
 */
fun <T> notNull(value: T?): T & Any = value ?: throw IllegalStateException("Required value was null.")

/**
 * Named apart on the JVM, where both functions would have the same signature.
 */
@JvmName("notNullReceiver")
fun <T> T?.notNull(): T & Any = notNull(this)
