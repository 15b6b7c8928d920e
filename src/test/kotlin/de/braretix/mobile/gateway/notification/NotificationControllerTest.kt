/*
 * Exercises the notification endpoints: plain calls relayed to the notification backend, and the
 * changes feed, where the gateway adds app themes from the app configuration to the backend's
 * change list and wraps the backend's sync token in a NotificationSyncToken of its own. That token
 * records the backend token and the instant at which app themes were last included; within
 * APP_THEMES_WINDOW of that instant the themes are left out. The changes tests answer by path and
 * collect the sent paths as a set, because the two fetches may arrive in either order.
 */
package de.braretix.mobile.gateway.notification

import com.jayway.jsonpath.JsonPath
import de.braretix.mobile.gateway.GatewayTest
import de.braretix.mobile.gateway.notification.model.NotificationSyncToken
import okhttp3.mockwebserver.MockResponse
import org.assertj.core.api.Assertions.assertThat
import org.junit.jupiter.api.Test
import org.springframework.http.MediaType
import org.springframework.test.web.reactive.server.WebTestClient
import java.time.Duration
import java.time.Instant
import java.util.Optional
import java.util.concurrent.TimeUnit

class NotificationControllerTest : GatewayTest() {

    private val notification = """{"id":"n1","appId":"news","title":"New post","text":"Hi","url":"/news/p1","status":"ACTIVE",
        "opened":false,"action":null,"createdAt":"2026-12-01T09:00:00Z"}"""
    /**
     * Only one app theme comes out of these two entries, the one of the CORE entry, whose appId
     * comes out as news and whose icon url is built from i1 without its DOC prefix.
     */
    private val apps = """[{"appId":"APP,News","name":"News","icon":"DOC,i1","appColor":"#111","homeScreenAppColor":"#222",
        "initialVisibility":"VISIBLE","type":"CORE"},{"appId":"web","name":"Web","url":"https://example.org",
        "homeScreenAppColor":"#333","initialVisibility":"VISIBLE","type":"EXTERNAL"}]"""

    /**
     * The change list and the app themes are fetched at the same time, so the answers go by path.
     */
    private fun answerChanges(apiSyncToken: String) = answerJson { request ->
        if (request.path!!.startsWith("/context/")) apps else """{"changes":[{"type":"UPDATE","notification":$notification}],"syncToken":"$apiSyncToken"}"""
    }

    /**
     * queryParamIfPresent leaves out syncToken entirely when it is null, which is how a first sync
     * is sent.
     */
    private fun getChanges(syncToken: String?) =
        client.get().uri { it.path("/notifications/changes").queryParamIfPresent("syncToken", Optional.ofNullable(syncToken)).build() }
            .asApp().exchange().expectStatus().isOk.expectBody()

    /** The sync token of the answer, decoded. */
    private fun WebTestClient.BodyContentSpec.syncToken() =
        NotificationSyncToken.decode(JsonPath.read(returnResult().responseBody!!.decodeToString(), "$.syncToken"))

    /** The paths of the requests sent downstream; the calls that run together may arrive in any order. */
    private fun requestPaths(): Set<String> =
        generateSequence { backend.takeRequest(300, TimeUnit.MILLISECONDS) }.map { it.path!! }.toSet()

    @Test
    fun `notifications are listed, read one by one and counted`() {
        // Three answers for the three calls below, in the same order.
        enqueueJson("[$notification]")
        enqueueJson(notification)
        enqueueJson("""{"active":4,"unopened":1}""")

        client.get().uri("/notifications?limit=5&before=2026-12-02T00:00:00Z").asApp().exchange()
            .expectStatus().isOk
            .expectBody().jsonPath("$[0].id").isEqualTo("n1").jsonPath("$[0].status").isEqualTo("ACTIVE")
        client.get().uri("/notifications/n1").asApp().exchange()
            .expectBody().jsonPath("$.title").isEqualTo("New post")
        client.get().uri("/notifications/count").asApp().exchange()
            .expectBody().json("""{"active":4,"unopened":1}""", true)

        // The gateway adds status=ACTIVE and passes limit and before on unchanged.
        assertThat(takeRequest().path).isEqualTo("/notifications?status=ACTIVE&limit=5&before=2026-12-02T00:00:00Z")
        assertThat(takeRequest().path).isEqualTo("/notifications/n1")
        assertThat(takeRequest().path).isEqualTo("/notifications/count")
    }

    @Test
    fun `notifications are archived, opened and marked`() {
        // Archiving all is answered with the archived ids; the other three calls get empty
        // answers.
        enqueueJson("""["n1","n2"]""")
        repeat(3) { backend.enqueue(MockResponse()) }

        client.put().uri("/notifications/archive").asApp().exchange()
            .expectStatus().isOk
            .expectBody().json("""["n1","n2"]""")
        client.put().uri("/notifications/n3/archive").asApp().exchange().expectStatus().isOk
        client.put().uri("/notifications/open").contentType(MediaType.APPLICATION_JSON).bodyValue("""["n1","n2"]""")
            .asApp().exchange().expectStatus().isOk
        client.put().uri("/notifications/n1/mark?action=DONE").asApp().exchange().expectStatus().isOk

        assertThat(takeRequest().let { it.method + " " + it.path }).isEqualTo("PUT /notifications/archive")
        assertThat(takeRequest().let { it.method + " " + it.path }).isEqualTo("PUT /notifications/n3/archive")
        // The ids to open are sent on as the request body, unchanged.
        assertThat(takeRequest().let { it.path + " " + it.body.readUtf8() }).isEqualTo("/notifications/open [\"n1\",\"n2\"]")
        assertThat(takeRequest().let { it.method + " " + it.path }).isEqualTo("PUT /notifications/n1/mark?action=DONE")
    }

    @Test
    fun `push tokens are registered with their values and unregistered`() {
        enqueueJson("""{"id":"t1","mobilePlatform":"ANDROID","pushToken":"fcm:1"}""")
        enqueueJson("""{"id":"t2","mobilePlatform":"IOS","pushToken":"apns1"}""")
        backend.enqueue(MockResponse())

        // The publicKey is expanded as a URI variable, so its plus and equals signs arrive encoded
        // downstream.
        client.post().uri("/notifications/pushTokens/android?pushToken=fcm:1&publicKey={key}&mobilePlatformVersion=14", "a+b=")
            .asApp().exchange()
            .expectStatus().isOk
            .expectBody().json("""{"id":"t1","mobilePlatform":"ANDROID","pushToken":"fcm:1"}""", true)
        client.post().uri("/notifications/pushTokens/ios?pushToken=apns1&silenceAlerts=true").asApp().exchange()
            .expectBody().jsonPath("$.id").isEqualTo("t2")
        client.delete().uri("/notifications/pushTokens/IOS?pushToken=apns1").asApp().exchange().expectStatus().isOk

        val android = takeRequest()
        // The platform goes uppercase in the path, the pushToken moves from the query into the
        // body, and publicKey and mobilePlatformVersion stay in the query.
        assertThat(android.path).isEqualTo("/pushTokens/ANDROID?publicKey=a%2Bb%3D&mobilePlatformVersion=14")
        assertThat(android.body.readUtf8()).isEqualTo("fcm:1")
        // For iOS, silenceAlerts stays in the query while the pushToken is left out of it.
        assertThat(takeRequest().path).isEqualTo("/pushTokens/IOS?silenceAlerts=true")
        // Unregistering keeps the pushToken as a query parameter instead of moving it into the
        // body.
        assertThat(takeRequest().let { it.method + " " + it.path }).isEqualTo("DELETE /pushTokens/IOS?pushToken=apns1")
    }

    @Test
    fun `without a sync token the changes come with the app themes and a token of the gateway's own`() {
        answerChanges("api-1")

        // Without a sync token, the app theme comes first among the changes, followed by the
        // notification.
        val token = getChanges(null)
            .jsonPath("$.changes.length()").isEqualTo(2)
            .jsonPath("$.changes[0].appTheme.appId").isEqualTo("news")
            .jsonPath("$.changes[0].appTheme.appIconUrl").isEqualTo("/drive/api/previews/previewImage/i1/appIcon")
            .jsonPath("$.changes[1].notification.id").isEqualTo("n1")
            .syncToken()

        // The gateway's token carries the backend token api-1 inside it.
        assertThat(token!!.apiSyncToken).isEqualTo("api-1")
        assertThat(requestPaths()).containsExactlyInAnyOrder("/changes", "/context/api/v1/appConfig/availableApps?client=MOBILE")
    }

    @Test
    fun `a token of the gateway's own skips the app themes within its window and keeps their instant`() {
        answerChanges("api-2")
        // One minute back, which the test treats as inside the window.
        val includedAt = Instant.now().minus(Duration.ofMinutes(1))

        val token = getChanges(NotificationSyncToken("api-1", includedAt).encode())
            .jsonPath("$.changes.length()").isEqualTo(1)
            .syncToken()

        // The backend token is replaced by api-2, while the instant is kept unchanged, so the
        // window keeps running from the first inclusion.
        assertThat(token).isEqualTo(NotificationSyncToken("api-2", includedAt))
        // containsExactly proves the app configuration was not fetched at all.
        assertThat(requestPaths()).containsExactly("/changes?syncToken=api-1")
    }

    @Test
    fun `an old token of the gateway's own gets the app themes again with a new instant`() {
        answerChanges("api-2")
        val before = Instant.now()

        // An instant exactly one window old already counts as expired, so the themes are fetched
        // again.
        val token = getChanges(NotificationSyncToken("api-1", before - NotificationSyncToken.APP_THEMES_WINDOW).encode())
            .jsonPath("$.changes.length()").isEqualTo(2)
            .syncToken()

        // The new instant is taken during the call, so it is no earlier than before.
        assertThat(token!!.includedAppThemesAt).isAfterOrEqualTo(before)
        assertThat(requestPaths()).contains("/changes?syncToken=api-1")
    }

    @Test
    fun `a foreign token is passed on unchanged and gets the app themes`() {
        answerChanges("api-2")

        // A token that is not the gateway's own goes to the backend as it is, and the themes are
        // included as for a first sync.
        getChanges("api-1").jsonPath("$.changes.length()").isEqualTo(2)

        assertThat(requestPaths()).contains("/changes?syncToken=api-1")
    }
}
