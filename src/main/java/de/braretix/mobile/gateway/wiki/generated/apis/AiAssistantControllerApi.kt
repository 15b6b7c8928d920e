/*
 * Describes and sends a single POST to /api/ai/generateText through the inherited ApiClient.
 * generateTextRequestConfig builds the method, path, headers and JSON body,
 * generateTextWithHttpInfo hands that config to request, and generateText unwraps the response
 * body. The class keeps no state beyond the RestClient given to ApiClient.
 */
package de.braretix.mobile.gateway.wiki.generated.apis

import de.braretix.mobile.gateway.wiki.generated.infrastructure.ApiClient
import de.braretix.mobile.gateway.wiki.generated.infrastructure.RequestConfig
import de.braretix.mobile.gateway.wiki.generated.infrastructure.RequestMethod
import de.braretix.mobile.gateway.wiki.generated.models.AiTaskRequestDto
import de.braretix.mobile.gateway.wiki.generated.models.SseEmitter
import org.springframework.http.ResponseEntity
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter
import org.springframework.web.client.RestClient
import org.springframework.web.client.RestClientResponseException

class AiAssistantControllerApi: ApiClient {

    constructor(client: RestClient): super(client)

    /**
     * Builds a RestClient whose requests resolve relative to baseUrl and which has a Jackson
     * converter added for JSON bodies, then delegates to the primary constructor.
     */
    constructor(baseUrl: String) : this(
        client = RestClient.builder()
            .baseUrl(baseUrl)
            .messageConverters { converters -> converters.add(MappingJackson2HttpMessageConverter()) }
            .build()
    )

    @Suppress("UNCHECKED_CAST")
	fun generateTextRequestConfig(aiTaskRequestDto: AiTaskRequestDto): RequestConfig<AiTaskRequestDto> {
		val localVariableBody = aiTaskRequestDto
		val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf()
		val localVariableHeaders: MutableMap<String, String> = mutableMapOf()
        localVariableHeaders["Content-Type"] = "application/json"
		// Asks the server for an event stream first while still accepting any other media type.
		localVariableHeaders["Accept"] = "text/event-stream, */*"
		val params = mutableMapOf<String, Any>()

		return RequestConfig(
			method = RequestMethod.POST,
			path = "/api/ai/generateText",
			headers = localVariableHeaders,
			params = params,
			query = localVariableQuery,
            requiresAuthentication = false,
			body = localVariableBody
		)
	}

	@Throws(RestClientResponseException::class)
	fun generateText(aiTaskRequestDto: AiTaskRequestDto): SseEmitter {
		// The !! operator throws NullPointerException when the response carries no body, so
		// callers that need the status or headers should use generateTextWithHttpInfo.
		return this.generateTextWithHttpInfo(aiTaskRequestDto).body!!
	}

	@Throws(RestClientResponseException::class)
	fun generateTextWithHttpInfo(aiTaskRequestDto: AiTaskRequestDto): ResponseEntity<SseEmitter> {
		val localVariableConfig = generateTextRequestConfig(aiTaskRequestDto)

		return request<AiTaskRequestDto, SseEmitter>(
			localVariableConfig
		)
	}
}
