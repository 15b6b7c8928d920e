/*
 * Type token that updatePersonalData hands to bodyToMono to decode the PUT response as
 * LegacyProfilePersonalData.
 */
package de.braretix.mobile.gateway.people.service

import de.braretix.mobile.gateway.people.model.remote.LegacyProfilePersonalData
import org.springframework.core.ParameterizedTypeReference

class LegacyProfilePersonalDataTypeReference : ParameterizedTypeReference<LegacyProfilePersonalData>()
