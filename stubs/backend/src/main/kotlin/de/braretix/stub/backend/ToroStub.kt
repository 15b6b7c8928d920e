// Stand-in back-end: the toro service's mobile apps info and the person's translation language.
package de.braretix.stub.backend

import org.springframework.http.HttpStatus
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PutMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController
import org.springframework.web.server.ResponseStatusException
import java.util.concurrent.ConcurrentHashMap

data class BirthdayBody(val day: Int, val month: Int, val year: Int?)
data class MobileAppsUser(
    val profileId: String,
    val name: String,
    val firstName: String,
    val lastName: String,
    val email: String?,
    val imageId: String,
    val birthday: BirthdayBody?,
    val termsAcceptanceRequired: Boolean,
    val preferredTranslationLanguage: String?,
)
data class MobileAppsSettings(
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
data class MobileAppsInfo(val settings: MobileAppsSettings, val user: MobileAppsUser)

@RestController
@RequestMapping("/toro/api/v1")
class ToroStub(private val caller: Caller) {

    private val settings = MobileAppsSettings(
        chatEnabled = true, newsEnabled = true, deviceLockRequired = false, cookieBannerEnabled = true,
        matomoBaseUrl = null, matomoSiteId = null, changeEmailEnabled = true, changePasswordEnabled = true,
        deleteAccountEnabled = true, absenceNoteEnabled = true, absenceNoteMaxLength = 200, absenceStatusEnabled = true,
        birthdayListEnabled = true, multiFactorAuthenticationEnabled = true, backendTranslationEnabled = true,
        nativeNotificationsEnabled = true, platformVersion = "1.0.0-stub", termsPath = "/terms", mobileEditWikiArticleEnabled = true,
    )
    private val users = ConcurrentHashMap(
        listOf(
            MobileAppsUser("profile-1", "Anna Berg", "Anna", "Berg", "anna@example.org", "img-1", BirthdayBody(3, 4, 1990), false, null),
            MobileAppsUser("profile-2", "Ben Roth", "Ben", "Roth", null, "img-2", null, true, null),
        ).associateBy { it.profileId }
    )

    /** The settings and the user of the forwarded token. */
    @GetMapping("/mobileapps/info")
    fun info() = MobileAppsInfo(settings, findUser(caller.profileId()))

    /** Sets the language, or clears it without the parameter. */
    @PutMapping("/person/{profileId}/translationLanguage")
    fun translationLanguage(@PathVariable profileId: String, @RequestParam translationLanguage: String?) {
        users[profileId] = findUser(profileId).copy(preferredTranslationLanguage = translationLanguage)
    }

    private fun findUser(profileId: String) = users[profileId] ?: throw ResponseStatusException(HttpStatus.NOT_FOUND)
}
