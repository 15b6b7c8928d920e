/*
 * Fetches the remote mobile-app info through the gateway service and copies its settings and user
 * parts, field by field, into the local PlatformSettings and User models. Each public method makes
 * its own getMobileAppsInfo call, so separate calls may see different remote states.
 * getPlatformInfo fetches once and builds both parts from that single response. The private
 * overloads only map data and keep no state.
 */
package de.braretix.mobile.gateway.settings.service

import de.braretix.mobile.gateway.settings.model.PlatformInfo
import de.braretix.mobile.gateway.settings.model.PlatformSettings
import de.braretix.mobile.gateway.settings.model.User
import de.braretix.mobile.gateway.toro.model.local.TranslationLanguage
import de.braretix.mobile.gateway.toro.model.remote.ApiMobileAppsInfo
import de.braretix.mobile.gateway.toro.model.remote.ApiMobileAppsSettings
import de.braretix.mobile.gateway.toro.service.ToroApiGatewayService
import org.springframework.cloud.context.config.annotation.RefreshScope
import org.springframework.stereotype.Service

/**
 * Spring Cloud rebuilds this bean on a context refresh; the only field is the injected gateway, so
 * no state is lost.
 */
@RefreshScope
@Service
class SettingsService(private val toroApiGatewayService: ToroApiGatewayService) {

    fun getPlatformSettings(): PlatformSettings {
        // Only the settings part of the response is used here; the user part is discarded.
        val settings = toroApiGatewayService.getMobileAppsInfo().settings
        return getPlatformSettings(settings)
    }

    fun getUser(): User {
        return getUser(toroApiGatewayService.getMobileAppsInfo())
    }

    fun getPlatformInfo(): PlatformInfo {
        // A single fetch feeds both mappings, so user and settings come from the same response.
        val mobileAppsInfo = toroApiGatewayService.getMobileAppsInfo()
        return PlatformInfo(
            user = getUser(mobileAppsInfo),
            settings = getPlatformSettings(mobileAppsInfo.settings)
        )
    }

    fun updateTranslationLanguage(profileId: String, translationLanguage: TranslationLanguage?): User {
        // Any result of the update call is ignored; the user returned below comes from a separate
        // fetch.
        toroApiGatewayService.updateTranslationLanguage(profileId, translationLanguage)
        // This second remote call makes the result show the preference as the remote now reports
        // it, not the argument echoed back.
        return getUser()
    }

    /**
     * Copies each settings field one to one, with no defaults or checks; a new remote field
     * reaches clients only if it is added here.
     */
    private fun getPlatformSettings(mobileAppSettings: ApiMobileAppsSettings): PlatformSettings {
        return PlatformSettings(
            absenceNoteEnabled = mobileAppSettings.absenceNoteEnabled,
            absenceNoteMaxLength = mobileAppSettings.absenceNoteMaxLength,
            absenceStatusEnabled = mobileAppSettings.absenceStatusEnabled,
            birthdayListEnabled = mobileAppSettings.birthdayListEnabled,
            matomoBaseUrl = mobileAppSettings.matomoBaseUrl,
            matomoSiteId = mobileAppSettings.matomoSiteId,
            chatEnabled = mobileAppSettings.chatEnabled,
            newsEnabled = mobileAppSettings.newsEnabled,
            deviceLockRequired = mobileAppSettings.deviceLockRequired,
            cookieBannerEnabled = mobileAppSettings.cookieBannerEnabled,
            changeEmailEnabled = mobileAppSettings.changeEmailEnabled,
            changePasswordEnabled = mobileAppSettings.changePasswordEnabled,
            deleteAccountEnabled = mobileAppSettings.deleteAccountEnabled,
            multiFactorAuthenticationEnabled = mobileAppSettings.multiFactorAuthenticationEnabled,
            backendTranslationEnabled = mobileAppSettings.backendTranslationEnabled,
            nativeNotificationsEnabled = mobileAppSettings.nativeNotificationsEnabled,
            platformVersion = mobileAppSettings.platformVersion,
            termsPath = mobileAppSettings.termsPath,
            mobileEditWikiArticleEnabled = mobileAppSettings.mobileEditWikiArticleEnabled
        )
    }

    private fun getUser(mobileAppsInfo: ApiMobileAppsInfo): User {
        val user = mobileAppsInfo.user
        return User(
            profileId = user.profileId,
            name = user.name,
            firstName = user.firstName,
            lastName = user.lastName,
            email = user.email,
            imageId = user.imageId,
            birthday = user.birthday,
            termsAcceptanceRequired = user.termsAcceptanceRequired,
            preferredTranslationLanguage = user.preferredTranslationLanguage
        )
    }
}
