/*
 * Checks the gateway's settings endpoints against a mocked back-end that answers in the order
 * responses are queued. Each of the three reads is built from one back-end info response that
 * holds both settings and user, so one canned info response is queued per call. Answers are
 * compared strictly. The language tests expect each back-end PUT to be followed by a fresh info
 * read, and a language that is not offered must never reach the back-end.
 */
package de.braretix.mobile.gateway.settings

import de.braretix.mobile.gateway.GatewayTest
import okhttp3.mockwebserver.MockResponse
import org.assertj.core.api.Assertions.assertThat
import org.junit.jupiter.api.Test
import java.util.concurrent.TimeUnit

class SettingsControllerTest : GatewayTest() {

    /**
     * Kept as raw JSON so the same text can be put into the back-end response and into the
     * expected answer; with the strict comparison, every field listed here must come back
     * unchanged.
     */
    private val settings = """{"chatEnabled":true,"newsEnabled":false,"deviceLockRequired":true,"cookieBannerEnabled":false,
        "matomoBaseUrl":"https://matomo.example","matomoSiteId":"7","changeEmailEnabled":true,"changePasswordEnabled":false,
        "deleteAccountEnabled":true,"absenceNoteEnabled":false,"absenceNoteMaxLength":140,"absenceStatusEnabled":true,
        "birthdayListEnabled":false,"multiFactorAuthenticationEnabled":true,"backendTranslationEnabled":false,
        "nativeNotificationsEnabled":true,"platformVersion":"9.1","termsPath":"/terms","mobileEditWikiArticleEnabled":false}"""

    /**
     * The gateway adds one field the back-end never sends: the closing brace is dropped and the
     * field appended, so ...,"mobileEditWikiArticleEnabled":false} becomes
     * ...,"mobileEditWikiArticleEnabled":false,"searchInMobileGatewayAvailable":true}.
     */
    private val settingsAnswer = settings.removeSuffix("}") + ""","searchInMobileGatewayAvailable":true}"""

    /**
     * A null language gives "preferredTranslationLanguage":null, because the let yields null and
     * the template prints it as null; "DE" gives "preferredTranslationLanguage":"DE".
     */
    private fun user(language: String?) = """{"profileId":"$PROFILE_ID","name":"Anna Berg","firstName":"Anna","lastName":"Berg",
        "email":"anna@example.org","imageId":"img-1","birthday":{"day":3,"month":4,"year":1990},"termsAcceptanceRequired":true,
        "preferredTranslationLanguage":${language?.let { "\"$it\"" }}}"""

    private fun enqueueInfo(language: String? = null) = enqueueJson("""{"settings":$settings,"user":${user(language)}}""")

    @Test
    fun `platform info, settings and user map every field`() {
        // One info response for each of the three reads, since each read is expected to fetch the
        // info again rather than reuse an earlier answer.
        repeat(3) { enqueueInfo("DE") }

        client.get().uri("/settings").asApp().exchange()
            .expectStatus().isOk
            .expectBody().json("""{"user":${user("DE")},"settings":$settingsAnswer}""", true)
        client.get().uri("/settings/platform").asApp().exchange()
            .expectBody().json(settingsAnswer, true)
        client.get().uri("/settings/user").asApp().exchange()
            .expectBody().json(user("DE"), true)

        repeat(3) { assertThat(takeRequest().path).isEqualTo("/api/v1/mobileapps/info") }
    }

    @Test
    fun `the translation language is set or cleared and the user read again`() {
        // Queue order matters: an empty 200 for the first PUT, the user read that follows it, then
        // the same pair again with a null language for the clearing call.
        backend.enqueue(MockResponse())
        enqueueInfo("FR")
        backend.enqueue(MockResponse())
        enqueueInfo()

        client.put().uri("/settings/user/preferredTranslationLanguage?translationLanguage=FR").asApp().exchange()
            .expectStatus().isOk
            .expectBody().jsonPath("$.preferredTranslationLanguage").isEqualTo("FR")
        // Without the query parameter the language is cleared; the back-end's user now has null
        // there, so the answer must carry no value for it.
        client.put().uri("/settings/user/preferredTranslationLanguage").asApp().exchange()
            .expectStatus().isOk
            .expectBody().jsonPath("$.preferredTranslationLanguage").doesNotExist()

        // Requests are taken in arrival order: the setting PUT, the info read that follows it,
        // then the clearing PUT with no query string.
        val set = takeRequest()
        assertThat(set.method).isEqualTo("PUT")
        assertThat(set.path).isEqualTo("/api/v1/person/$PROFILE_ID/translationLanguage?translationLanguage=FR")
        assertThat(takeRequest().path).isEqualTo("/api/v1/mobileapps/info")
        assertThat(takeRequest().path).isEqualTo("/api/v1/person/$PROFILE_ID/translationLanguage")
    }

    @Test
    fun `a language that is not offered is refused`() {
        // Refused by the gateway itself, so nothing is queued for the back-end.
        client.put().uri("/settings/user/preferredTranslationLanguage?translationLanguage=XX").asApp().exchange()
            .expectStatus().isBadRequest

        // The 200 ms wait gives null only if no request reached the back-end in that time.
        assertThat(backend.takeRequest(200, TimeUnit.MILLISECONDS)).isNull()
    }
}
