package de.braretix.mobile.gateway.settings.controller

import de.braretix.mobile.gateway.authorization.model.AuthorizationContext
import de.braretix.mobile.gateway.settings.model.PlatformInfo
import de.braretix.mobile.gateway.settings.model.PlatformSettings
import de.braretix.mobile.gateway.settings.model.User
import de.braretix.mobile.gateway.settings.service.SettingsService
import de.braretix.mobile.gateway.toro.model.local.TranslationLanguage
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PutMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController

/**
 * Controller exposing settings related endpoints like the platform information, the platform settings
 * and the user settings.
 */
@RestController
@RequestMapping("/settings")
class SettingsController(private val settingsService: SettingsService) {

    /**
     * Returns instance information about the platform.
     */
    @GetMapping
    fun getPlatformInfo(): PlatformInfo = settingsService.getPlatformInfo()

    /**
     * Returns instance settings (like enable/disable of platform features)
     */
    @GetMapping("/platform")
    fun getPlatformSettings(): PlatformSettings = settingsService.getPlatformSettings()

    /**
     * Returns the user settings of the current user.
     */
    @GetMapping("/user")
    fun getUser(): User = settingsService.getUser()

    /**
     * Updates the preferred translation language.
     */
    @PutMapping("/user/preferredTranslationLanguage")
    fun updateTranslationLanguage(
        @RequestParam(name = "translationLanguage", required = false) translationLanguage: TranslationLanguage?,
        authContext: AuthorizationContext
    ): User =
        settingsService.updateTranslationLanguage(authContext.profileId, translationLanguage)

}
