/*
 * Captures LegacyProfileApiProfile as a generic type token that bodyToMono uses to decode profile
 * responses.
 */
package de.braretix.mobile.gateway.people.service

import de.braretix.mobile.gateway.people.model.remote.LegacyProfileApiProfile
import org.springframework.core.ParameterizedTypeReference

internal class ProfileTypeReference : ParameterizedTypeReference<LegacyProfileApiProfile>()
