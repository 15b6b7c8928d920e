package de.braretix.mobile.gateway.util

import com.fasterxml.jackson.databind.ObjectMapper
import de.braretix.mobile.gateway.exception.errorMessage
import org.springframework.web.client.RestClientResponseException

/**
 * One mapper for all calls. A body that is not JSON, or has no text errorType, falls back to the
 * message.
 */
private val objectMapper = ObjectMapper()

/**
 * The "errorType" a downstream service names in its JSON error body, else the error message.
 */
fun RestClientResponseException.errorTypeNameOrMessage(): String =
    runCatching { objectMapper.readTree(responseBodyAsString).path("errorType").textValue() }.getOrNull()
        ?: errorMessage
