/*
 * Calls a remote service over HTTP with a reactive WebClient and blocks the calling thread with
 * runBlocking until each reply arrives, so callers get plain values instead of reactive types. The
 * three read URIs are built once at construction from the configured base URL. The update URI is
 * built per call because it embeds the profile id. Each request passes its error signal through
 * mapErrorToHttp, and each read hands its possibly empty body to notNull before returning.
 */
package de.braretix.mobile.gateway.toro.service

import de.braretix.mobile.gateway.app.model.remote.ApiApp
import de.braretix.mobile.gateway.toro.model.local.TranslationLanguage
import de.braretix.mobile.gateway.toro.model.remote.ApiMobileAppsInfo
import de.braretix.mobile.gateway.util.buildUri
import de.braretix.mobile.gateway.util.mapErrorToHttp
import de.braretix.mobile.gateway.util.notNull
import kotlinx.coroutines.reactive.awaitSingle
import kotlinx.coroutines.reactor.awaitSingleOrNull
import kotlinx.coroutines.runBlocking
import org.springframework.beans.factory.annotation.Value
import org.springframework.core.ParameterizedTypeReference
import org.springframework.stereotype.Service
import org.springframework.web.reactive.function.client.WebClient
import java.net.URI

@Service
class ToroApiGatewayService(
    @Value("\${just.toro.baseUrl}") private val toroBaseUrl: String,
    private val webClient: WebClient,
) {
    private val availableAppsUri =
        "$toroBaseUrl/context/api/v1/appConfig/availableApps?client=MOBILE".buildUri()
    private val homeScreenAppIdsUri =
        "$toroBaseUrl/context/api/v1/homeScreen/homeScreenApps?client=MOBILE".buildUri()
    private val mobileAppsInfoUri = "$toroBaseUrl/api/v1/mobileapps/info".buildUri()

    fun getAvailableApps(): List<ApiApp> = runBlocking {
        notNull(webClient
            .get()
            .uri(availableAppsUri)
            .retrieve()
            .bodyToMono(object : ParameterizedTypeReference<List<ApiApp>>() {})
            .mapErrorToHttp()
            .awaitSingleOrNull())
    }

    /**
     * The endpoint answers with a list of id lists, which are concatenated in order and then
     * deduplicated. For example, [["a","b"],["b","c"]] gives {"a","b","c"}. An empty outer list
     * makes reduceOrNull return null, so the result is an empty set.
     */
    fun getHomeScreenAppIds(): Set<String> = runBlocking {
        notNull(webClient
            .get()
            .uri(homeScreenAppIdsUri)
            .retrieve()
            .bodyToMono(object : ParameterizedTypeReference<List<List<String>>>() {})
            .mapErrorToHttp()
            .awaitSingleOrNull())
    }.reduceOrNull { acc, ids -> acc + ids }?.toSet() ?: emptySet()

    fun getMobileAppsInfo(): ApiMobileAppsInfo = runBlocking {
        notNull(webClient
            .get()
            .uri(mobileAppsInfoUri)
            .retrieve()
            .bodyToMono(object : ParameterizedTypeReference<ApiMobileAppsInfo>() {})
            .mapErrorToHttp()
            .awaitSingleOrNull())
    }

    fun updateTranslationLanguage(profileId: String, translationLanguage: TranslationLanguage?) {
        val uri = updateTranslationLanguageUri(profileId, translationLanguage)
        // awaitSingle waits for the bodiless response, so a failed PUT reaches the caller as the
        // error produced by mapErrorToHttp rather than passing silently.
        runBlocking {
            webClient
                .put()
                .uri(uri)
                .retrieve()
                .toBodilessEntity()
                .mapErrorToHttp()
                .awaitSingle()
        }
    }

    private fun updateTranslationLanguageUri(
        profileId: String,
        translationLanguage: TranslationLanguage?,
    ): URI {
        // A null language yields an empty params map, so the request carries no
        // translationLanguage parameter at all rather than an empty value.
        val params = if (translationLanguage != null) {
            mapOf("translationLanguage" to translationLanguage)
        } else {
            emptyMap()
        }

        return "$toroBaseUrl/api/v1/person/$profileId/translationLanguage".buildUri(params)
    }
}
