/*
 * Wraps two GET search endpoints, /rest/search/driveDocuments and /rest/search/wikiElements, which
 * take the same single query parameter and both answer with a SearchResponse. Each search has
 * three layers called in a fixed chain. A RequestConfig builder comes first, then a WithHttpInfo
 * method sends that config through the inherited request and returns the full ResponseEntity, and
 * finally a plain method keeps only the body. No state is held besides the RestClient passed to
 * ApiClient.
 */
package de.braretix.mobile.gateway.wiki.generated.apis

import de.braretix.mobile.gateway.wiki.generated.infrastructure.ApiClient
import de.braretix.mobile.gateway.wiki.generated.infrastructure.RequestConfig
import de.braretix.mobile.gateway.wiki.generated.infrastructure.RequestMethod
import de.braretix.mobile.gateway.wiki.generated.models.SearchResponse
import org.springframework.http.ResponseEntity
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter
import org.springframework.web.client.RestClient
import org.springframework.web.client.RestClientResponseException

class SearchControllerApi : ApiClient {
    constructor(client: RestClient) : super(client)

    /**
     * Creates a RestClient rooted at baseUrl with a Jackson converter appended and delegates to
     * the client constructor, so every relative path below resolves against that URL.
     */
    constructor(baseUrl: String) : this(
        client = RestClient.builder()
            .baseUrl(baseUrl)
            .messageConverters { converters -> converters.add(MappingJackson2HttpMessageConverter()) }
            .build()
    )

    /**
     * @param query The search term (optional, default to "")
     * @return RequestConfig
     */
    @Suppress("UNCHECKED_CAST")
    fun searchDriveDocumentsRequestConfig(query: String? = ""): RequestConfig<Unit> {
        val localVariableBody = null
        val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf()
        // The query parameter is omitted only when query is null, and any non-null value,
        // including the default, is sent as a single-element list.
        query?.run { localVariableQuery["query"] = listOf("$this") }
        val localVariableHeaders: MutableMap<String, String> = mutableMapOf()
        // Only an Accept header is set, and no Content-Type is set because no body is sent.
        localVariableHeaders["Accept"] = "*/*"
        val params = mutableMapOf<String, Any>()

        return RequestConfig(
            method = RequestMethod.GET,
            path = "/rest/search/driveDocuments",
            headers = localVariableHeaders,
            params = params,
            query = localVariableQuery,
            requiresAuthentication = false,
            body = localVariableBody
        )
    }

    /**
     * Search files in Google Drive
     *
     * @param query The search term (optional, default to "")
     * @return SearchResponse
     */
    @Throws(RestClientResponseException::class)
    fun searchDriveDocuments(query: String? = ""): SearchResponse {
        // Throws NullPointerException when the response has no body, while
        // searchDriveDocumentsWithHttpInfo exposes status and headers instead.
        return this.searchDriveDocumentsWithHttpInfo(query = query).body!!
    }

    /**
     * Search files in Google Drive
     *
     * @param query The search term (optional, default to "")
     * @return ResponseEntity<SearchResponse>
     */
    @Throws(RestClientResponseException::class)
    fun searchDriveDocumentsWithHttpInfo(query: String? = ""): ResponseEntity<SearchResponse> {
        val localVariableConfig = searchDriveDocumentsRequestConfig(query = query)

        return request<Unit, SearchResponse>(
            localVariableConfig
        )
    }

    /**
     * @param query The search term (optional, default to "")
     * @return RequestConfig
     */
    @Suppress("UNCHECKED_CAST")
    fun searchWikiElementsRequestConfig(query: String? = ""): RequestConfig<Unit> {
        val localVariableBody = null
        val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf()
        // Follows the same rule as the drive search: null drops the query parameter and any other
        // value is sent as given.
        query?.run { localVariableQuery["query"] = listOf("$this") }
        val localVariableHeaders: MutableMap<String, String> = mutableMapOf()
        localVariableHeaders["Accept"] = "*/*"
        val params = mutableMapOf<String, Any>()

        return RequestConfig(
            method = RequestMethod.GET,
            path = "/rest/search/wikiElements",
            headers = localVariableHeaders,
            params = params,
            query = localVariableQuery,
            requiresAuthentication = false,
            body = localVariableBody
        )
    }

    /**
     * Search for elements within wikis
     *
     * @param query The search term (optional, default to "")
     * @return SearchResponse
     */
    @Throws(RestClientResponseException::class)
    fun searchWikiElements(query: String? = ""): SearchResponse {
        // Unwraps the body the same way as searchDriveDocuments and throws the same
        // NullPointerException when the body is empty.
        return this.searchWikiElementsWithHttpInfo(query = query).body!!
    }

    /**
     * Search for elements within wikis
     *
     * @param query The search term (optional, default to "")
     * @return ResponseEntity<SearchResponse>
     */
    @Throws(RestClientResponseException::class)
    fun searchWikiElementsWithHttpInfo(query: String? = ""): ResponseEntity<SearchResponse> {
        val localVariableConfig = searchWikiElementsRequestConfig(query = query)

        // Sent with a Unit body type because the config holds no request body.
        return request<Unit, SearchResponse>(
            localVariableConfig
        )
    }
}
