/*
 * Declares a reusable type token for decoding Notification bodies.
 */
package de.braretix.mobile.gateway.notification.service

import de.braretix.mobile.gateway.notification.model.Notification
import org.springframework.core.ParameterizedTypeReference

/**
 * The subclass keeps the type argument readable at runtime.
 */
class NotificationTypeReference : ParameterizedTypeReference<Notification>()
