/*
 * Captures LegacyProfilePersonalData as a generic type token so that WebClient can decode
 * responses into it.
 */
package de.braretix.mobile.gateway.people.service

import de.braretix.mobile.gateway.people.model.remote.LegacyProfilePersonalData
import org.springframework.core.ParameterizedTypeReference

internal class PersonalDataTypeReference : ParameterizedTypeReference<LegacyProfilePersonalData>()
