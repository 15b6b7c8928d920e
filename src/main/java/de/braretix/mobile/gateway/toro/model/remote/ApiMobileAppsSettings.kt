/*
 * Holds one immutable set of app settings: feature on/off flags, an integer limit for absence note
 * length, an optional analytics base URL and site id, and the platform version and terms path as
 * text.
 */
package de.braretix.mobile.gateway.toro.model.remote

/**
 * As a data class, two instances are equal only when every field matches.
 */
data class ApiMobileAppsSettings(
    val chatEnabled: Boolean,
    val newsEnabled: Boolean,
    val deviceLockRequired: Boolean,
    val cookieBannerEnabled: Boolean,
    val matomoBaseUrl: String?,
    val matomoSiteId: String?,
    val changeEmailEnabled: Boolean,
    val changePasswordEnabled: Boolean,
    val deleteAccountEnabled: Boolean,
    val absenceNoteEnabled: Boolean,
    val absenceNoteMaxLength: Int,
    val absenceStatusEnabled: Boolean,
    val birthdayListEnabled: Boolean,
    val multiFactorAuthenticationEnabled: Boolean,
    val backendTranslationEnabled: Boolean,
    val nativeNotificationsEnabled: Boolean,
    val platformVersion: String,
    val termsPath: String,
    val mobileEditWikiArticleEnabled: Boolean,
)
