/*
 * Captures the Boolean type so a response body can be decoded as a Boolean.
 */
package de.braretix.mobile.gateway.drive.service

import org.springframework.core.ParameterizedTypeReference

class RemoveVideoTeaserBooleanTypeReference : ParameterizedTypeReference<Boolean>()
