/*
 * Suspending WebClient extension that GETs the given URI and decodes the response body as one
 * LegacyProfileApiSection.
 */
package de.braretix.mobile.gateway.people.service

import de.braretix.mobile.gateway.people.model.remote.LegacyProfileApiSection
import de.braretix.mobile.gateway.util.mapErrorToHttp
import de.braretix.mobile.gateway.util.notNull
import java.net.URI
import kotlinx.coroutines.reactor.awaitSingleOrNull
import org.springframework.core.ParameterizedTypeReference
import org.springframework.web.reactive.function.client.WebClient

/**
 * mapErrorToHttp is applied before awaiting; an empty body makes awaitSingleOrNull yield null, and
 * that null goes to notNull rather than back to the caller.
 */
internal suspend fun WebClient.fetchLegacyProfileAttributeSection(uri: URI) =
    get().uri(uri).retrieve().bodyToMono(object : ParameterizedTypeReference<LegacyProfileApiSection>() {})
        .mapErrorToHttp().awaitSingleOrNull().notNull()
