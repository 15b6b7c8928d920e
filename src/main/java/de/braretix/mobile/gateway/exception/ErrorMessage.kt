package de.braretix.mobile.gateway.exception

/**
 * The text the exception handler answers with: the message, else the exception's class name.
 */
val Throwable.errorMessage: String
    get() = message ?: javaClass.simpleName
