/*
 * Subclassing ParameterizedTypeReference keeps LegacyProfileApiProfile as a runtime type argument
 * for response body decoding.
 */
package de.braretix.mobile.gateway.people.service

import de.braretix.mobile.gateway.people.model.remote.LegacyProfileApiProfile
import org.springframework.core.ParameterizedTypeReference

class LegacyProfileApiProfileTypeReference : ParameterizedTypeReference<LegacyProfileApiProfile>()
