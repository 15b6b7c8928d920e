/*
 * Captures the PushToken type argument at runtime as a reusable type reference.
 */
package de.braretix.mobile.gateway.notification.service

import de.braretix.mobile.gateway.notification.model.PushToken
import org.springframework.core.ParameterizedTypeReference

class RegisterIosPushTokenType : ParameterizedTypeReference<PushToken>()
