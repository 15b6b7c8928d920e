package de.braretix.mobile.gateway.util

/**
 * The platform's image for a profile without its own picture.
 */
private const val DEFAULT_IMAGE_NAME = "default.png"

/**
 * An empty image URL instead of the platform's default image, so that the app shows its own.
 */
fun String.orEmptyIfDefaultImage(): String = if (substringBefore('?').endsWith("/$DEFAULT_IMAGE_NAME")) "" else this
