package de.braretix.mobile.gateway.settings.model

/**
 * Contains the optional platform features in this current instance.
 */
data class PlatformSettings(
    /** Indicates whether the chat use case of the platform is enabled or not. */
    val chatEnabled: Boolean,
    /** Indicates whether the news use case of the platform is enabled or not. */
    val newsEnabled: Boolean,
    /** whether the device shall be locked by pin, fingerprint, facelock or something similar. */
    val deviceLockRequired: Boolean,
    /** Indicates whether the cookie banner shall be displayed or not. */
    val cookieBannerEnabled: Boolean,
    val changeEmailEnabled: Boolean,
    val changePasswordEnabled: Boolean,
    val deleteAccountEnabled: Boolean,
    val platformVersion: String,
    val termsPath: String,
    val absenceNoteEnabled: Boolean,
    val absenceNoteMaxLength: Int,
    val absenceStatusEnabled: Boolean,
    val birthdayListEnabled: Boolean,
    val matomoBaseUrl: String?,
    val matomoSiteId: String?,
    val searchInMobileGatewayAvailable: Boolean = true,
    val multiFactorAuthenticationEnabled: Boolean,
    val backendTranslationEnabled: Boolean,
    val nativeNotificationsEnabled: Boolean,
    val mobileEditWikiArticleEnabled: Boolean
)
