/*
 * Named subclass of ParameterizedTypeReference that keeps LegacyProfileApiConfiguration available
 * as a reusable type token at runtime.
 */
package de.braretix.mobile.gateway.people.service

import de.braretix.mobile.gateway.people.model.remote.LegacyProfileApiConfiguration
import org.springframework.core.ParameterizedTypeReference

internal class LegacyProfileApiConfigurationTypeReference :
    ParameterizedTypeReference<LegacyProfileApiConfiguration>()
