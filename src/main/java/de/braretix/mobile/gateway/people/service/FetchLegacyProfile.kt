/*
 * Suspending WebClient extension that GETs the given URI and decodes the response body as a
 * LegacyProfileApiProfile.
 */
package de.braretix.mobile.gateway.people.service

import de.braretix.mobile.gateway.people.model.remote.LegacyProfileApiProfile
import de.braretix.mobile.gateway.util.mapErrorToHttp
import de.braretix.mobile.gateway.util.notNull
import java.net.URI
import kotlinx.coroutines.reactor.awaitSingleOrNull
import org.springframework.core.ParameterizedTypeReference
import org.springframework.web.reactive.function.client.WebClient

/**
 * Errors pass through mapErrorToHttp first; an empty body makes awaitSingleOrNull yield null,
 * which is then handed to notNull.
 */
internal suspend fun WebClient.fetchLegacyProfile(uri: URI) =
    get().uri(uri).retrieve().bodyToMono(object : ParameterizedTypeReference<LegacyProfileApiProfile>() {})
        .mapErrorToHttp().awaitSingleOrNull().notNull()
