/*
 * Type token for a Unit response, named for subscribing to a share.
 */
package de.braretix.mobile.gateway.drive.service

import kotlin.Unit
import org.springframework.core.ParameterizedTypeReference

class SubscribeToShareTypeReference : ParameterizedTypeReference<Unit>()
