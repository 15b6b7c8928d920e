/*
 * Requests exported articles with GET /rest/export/articles, optionally limited to those modified
 * after a timestamp and paged by offset and limit. exportArticlesRequestConfig turns the arguments
 * into query parameters, and exportArticlesWithHttpInfo sends that config through the inherited
 * request. exportArticles then returns only the list from the response body.
 */
package de.braretix.mobile.gateway.wiki.generated.apis

import de.braretix.mobile.gateway.wiki.generated.infrastructure.ApiClient
import de.braretix.mobile.gateway.wiki.generated.infrastructure.RequestConfig
import de.braretix.mobile.gateway.wiki.generated.infrastructure.RequestMethod
import de.braretix.mobile.gateway.wiki.generated.infrastructure.Serializer
import de.braretix.mobile.gateway.wiki.generated.models.ArticleExportDto
import org.springframework.http.ResponseEntity
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter
import org.springframework.web.client.RestClient
import org.springframework.web.client.RestClientResponseException
import java.time.OffsetDateTime

class ExportControllerApi: ApiClient {

    constructor(client: RestClient): super(client)

    /**
     * Creates a RestClient rooted at baseUrl with a Jackson converter added, then delegates to the
     * client constructor.
     */
    constructor(baseUrl: String) : this(
        client = RestClient.builder()
            .baseUrl(baseUrl)
            .messageConverters { converters -> converters.add(MappingJackson2HttpMessageConverter()) }
            .build()
    )

	/**
	 * @param modifiedAfter  (optional)
	 * @param offset  (optional, default to 0)
	 * @param limit  (optional, default to 50)
	 * @return RequestConfig
	 */
    @Suppress("UNCHECKED_CAST")
	fun exportArticlesRequestConfig(modifiedAfter: OffsetDateTime? = null, offset: Int? = 0, limit: Int? = 50): RequestConfig<Unit> {
		val localVariableBody = null
		val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf()
		// The timestamp is written by the shared Serializer mapper and every double quote is
		// stripped from the resulting JSON text, so the query value carries no JSON string
		// quoting. A null timestamp leaves the parameter out.
		modifiedAfter?.run { localVariableQuery["modifiedAfter"] = listOf(Serializer.jacksonObjectMapper.writeValueAsString(this).replace("\"", "")) }
		// A null offset or limit omits that parameter, while the defaults produce offset=["0"] and
		// limit=["50"] in the query.
		offset?.run { localVariableQuery["offset"] = listOf("$this") }
		limit?.run { localVariableQuery["limit"] = listOf("$this") }
		val localVariableHeaders: MutableMap<String, String> = mutableMapOf()
		localVariableHeaders["Accept"] = "*/*"
		val params = mutableMapOf<String, Any>()

		return RequestConfig(
			method = RequestMethod.GET,
			path = "/rest/export/articles",
			headers = localVariableHeaders,
			params = params,
			query = localVariableQuery,
            requiresAuthentication = false,
			body = localVariableBody
		)
	}

	/**
	 * @param modifiedAfter  (optional)
	 * @param offset  (optional, default to 0)
	 * @param limit  (optional, default to 50)
	 * @return List<ArticleExportDto>
	 */
   @Throws(RestClientResponseException::class)
   fun exportArticles(modifiedAfter: OffsetDateTime? = null, offset: Int? = 0, limit: Int? = 50): List<ArticleExportDto> {
		// Throws NullPointerException when the response has no body.
		return this.exportArticlesWithHttpInfo(modifiedAfter = modifiedAfter, offset = offset, limit = limit).body!!
	}

	/**
	 * @param modifiedAfter  (optional)
	 * @param offset  (optional, default to 0)
	 * @param limit  (optional, default to 50)
	 * @return ResponseEntity<List<ArticleExportDto>>
	 */
	@Throws(RestClientResponseException::class)
	fun exportArticlesWithHttpInfo(modifiedAfter: OffsetDateTime? = null, offset: Int? = 0, limit: Int? = 50): ResponseEntity<List<ArticleExportDto>> {
		val localVariableConfig = exportArticlesRequestConfig(modifiedAfter = modifiedAfter, offset = offset, limit = limit)

		// The Unit type argument matches the absent request body, and the response is read as a
		// list of ArticleExportDto.
		return request<Unit, List<ArticleExportDto>>(
			localVariableConfig
		)
	}
}
