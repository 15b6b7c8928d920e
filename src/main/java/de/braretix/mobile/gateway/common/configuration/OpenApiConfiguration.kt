/*
 * Creates the three generated controller API beans, each on its own RestClient built from the
 * shared builder and initializer; the wiki API uses just.wiki.baseUrl and both people APIs use
 * just.people.baseUrl.
 */
package de.braretix.mobile.gateway.common.configuration

import de.braretix.mobile.gateway.people.generated.apis.ProfileControllerApi
import de.braretix.mobile.gateway.people.generated.apis.UserGroupControllerApi
import de.braretix.mobile.gateway.wiki.generated.apis.WikiControllerApi
import org.springframework.beans.factory.annotation.Value
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.http.client.ClientHttpRequestInitializer
import org.springframework.web.client.RestClient

/**
 * The injected initializer is the request-scoped bean, so these singleton clients reach it through
 * a scoped proxy that resolves to the current incoming request.
 */
@Configuration
class OpenApiConfiguration(
    @Value("\${just.wiki.baseUrl}")
    private val wikiBaseUrl: String,
    @Value("\${just.people.baseUrl}")
    private val peopleBaseUrl: String,
    private val requestInitializer: ClientHttpRequestInitializer,
    private val restClientBuilder: RestClient.Builder
) {

    @Bean
    fun wikiControllerApi(): WikiControllerApi {
        return WikiControllerApi(restClient(wikiBaseUrl))
    }

    @Bean
    fun profileControllerApi(): ProfileControllerApi {
        return ProfileControllerApi(restClient(peopleBaseUrl))
    }

    @Bean
    fun userGroupControllerApi(): UserGroupControllerApi {
        // Built separately from the profile client, so the two share a base URL but not a
        // RestClient instance.
        return UserGroupControllerApi(restClient(peopleBaseUrl))
    }

    /**
     * Applies the shared initializer to a copy of the builder, so every client forwards the same
     * gateway headers once.
     */
    private fun restClient(baseUrl: String): RestClient =
        restClientBuilder.clone()
            .requestInitializer(requestInitializer)
            .baseUrl(baseUrl)
            .build()
}
