package de.braretix.mobile.gateway.app.service

import com.fasterxml.jackson.databind.ObjectMapper
import de.braretix.mobile.gateway.app.model.local.App
import de.braretix.mobile.gateway.app.model.local.App.Companion.toCoreApp
import de.braretix.mobile.gateway.app.model.local.App.Companion.toExternalApp
import de.braretix.mobile.gateway.app.model.local.AppTheme
import de.braretix.mobile.gateway.app.model.local.AppTheme.Companion.toAppThemes
import de.braretix.mobile.gateway.app.model.local.AppType
import de.braretix.mobile.gateway.app.model.remote.ApiApp
import de.braretix.mobile.gateway.app.model.remote.InitialVisibility
import de.braretix.mobile.gateway.desktop.service.DesktopHashResolverService
import de.braretix.mobile.gateway.news.service.NewsApiGatewayService
import de.braretix.mobile.gateway.toro.service.ToroApiGatewayService
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Value
import org.springframework.stereotype.Service
import java.net.URI

@Service
class AppService(
        @Value("\${just.common.system.domainprefix}") private val systemDomainPrefix: String,
        private val toroApiGatewayService: ToroApiGatewayService,
        private val desktopHashResolverService: DesktopHashResolverService,
        private val newsApiGatewayService: NewsApiGatewayService,
        private val objectMapper: ObjectMapper
) {

    fun getApps(): List<App> = runBlocking {
        val availableAppsResponse = async { toroApiGatewayService.getAvailableApps() }
        val homeScreenAppIdsResponse = async { toroApiGatewayService.getHomeScreenAppIds() }

        val availableApps = availableAppsResponse.await()
        val homeScreenAppIds = homeScreenAppIdsResponse.await()

        val appsToDisplay =
                if (homeScreenAppIds.isEmpty()) {
                    getDefaultAppIds(availableApps)
                } else {
                    homeScreenAppIds + getForcedAppIds(availableApps)
                }

        appsToDisplay.mapNotNull { appId -> availableApps.find { it.appId == appId } }.mapNotNull { toApp(it) }
    }

    fun getAppThemes(): List<AppTheme> = toroApiGatewayService.getAvailableApps().toAppThemes()

    private suspend fun toApp(apiApp: ApiApp): App? =
            when (apiApp.type) {
                AppType.CORE -> if (apiApp.appId.isSupportedId()) apiApp.toCoreApp(apiApp.getBadgeCount()) else null
                AppType.EXTERNAL ->
                    apiApp.toExternalApp(
                            apiApp.url?.toResolvedDesktopUrlOrNull() ?: "",
                            apiApp.getBadgeCount())
            }

    private fun String.toResolvedDesktopUrlOrNull(): String? = this.toDesktopHistoryTokenOrNull()?.let(::getResolvedDesktopUrl)

    // Accepts a bare history token or a same-host desktop link, whose fragment becomes the token
    private fun String.toDesktopHistoryTokenOrNull(): String? =
            if (this.isDesktopHistoryToken()) {
                this
            } else {
                this.toUriOrNull()
                        ?.let {
                            if (it.isSameHost()) {
                                it.path?.let { path ->
                                    if (path.isDesktopLink()) {
                                        it.fragment?.let { fragment -> "#$fragment" }
                                    } else {
                                        null
                                    }
                                }
                            } else {
                                null
                            }
                        }
                        ?.takeIf { it.isDesktopHistoryToken() }
            }

    private fun getResolvedDesktopUrl(desktopHistoryToken: String) =
            objectMapper.writeValueAsString(desktopHashResolverService.resolveDesktopHash(desktopHistoryToken))

    private fun URI.isSameHost(): Boolean = !this.isAbsolute || this.toString().startsWith(systemDomainPrefix)

    private suspend fun ApiApp.getBadgeCount(): Int =
            runCatching {
                        if (appId.contains(NEWS_APP_ID)) {
                            newsApiGatewayService.getUnreadPostsCount()
                        } else {
                            DEFAULT_BADGE_COUNT
                        }
                    }
                    .getOrElse { error ->
                        DEFAULT_BADGE_COUNT.also {
                            LOG.error("Error while loading unreadPostsCount for app with id $appId: $error")
                        }
                    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(AppService::class.java)
        private const val TORO_RESOURCE_URL = "/toro/resource/html"
        private const val NEWS_APP_ID = "news"
        private const val DEFAULT_BADGE_COUNT = 0
        private val supportedCoreAppIds =
                listOf("chat", "connect", "drive", "tasks", "people", "news", "wiki", "archivednews")
        private fun getDefaultAppIds(apps: List<ApiApp>): Set<String> =
                apps.filter { it.initialVisibility != InitialVisibility.INVISIBLE }.map(ApiApp::appId).toSet()
        private fun getForcedAppIds(apps: List<ApiApp>): Set<String> =
                apps.filter { it.initialVisibility == InitialVisibility.FORCED }.map(ApiApp::appId).toSet()
        private fun String.isDesktopHistoryToken() = this.startsWith("#!") || this.startsWith("#/")
        private fun String.isSupportedId() = supportedCoreAppIds.any { this.contains(it) }
        private fun String.toUriOrNull() = runCatching { URI(this) }.getOrNull()
        private fun String.isDesktopLink() = isNotBlank() && startsWith(TORO_RESOURCE_URL)
    }
}
