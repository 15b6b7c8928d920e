/*
 * Tests behaviour shared by all endpoints: the token checks, the app version check, and how
 * back-end error answers reach the app.
 */
package de.braretix.mobile.gateway.common

import de.braretix.mobile.gateway.GatewayTest
import okhttp3.mockwebserver.MockResponse
import org.junit.jupiter.api.Test
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.CsvSource

class CrossCuttingTest : GatewayTest() {

    @Test
    fun `a request without a valid token gets 401`() {
        client.get().uri("/auth/totp/info").exchange().expectStatus().isUnauthorized
        client.get().uri("/auth/totp/info").header("just-token", "not-a-token").exchange().expectStatus().isUnauthorized
    }

    @Test
    fun `a token without tenant is not logged in`() {
        // The signature is valid but there is no tenantId claim, so the answer is still 401.
        client.get().uri("/auth/totp/info").asApp(token(claims = emptyMap())).exchange()
            .expectStatus().isUnauthorized
    }

    @Test
    fun `an outdated app gets 412`() {
        // Read as in RequestContextTest, 3.9.9 gives 3_009_009, below the iOS minimum of
        // 4_000_000.
        client.get().uri("/desktop/token/resolve?token=x").header("just-token", token())
            .header("User-Agent", "JustSocial/3.9.9 Build/1 iOS/17").exchange()
            .expectStatus().isEqualTo(412)
    }

    @ParameterizedTest
    @CsvSource(
        "400, '{\"errorType\":\"PASSWORD_POLICY\"}', 400, PASSWORD_POLICY",
        "403, forbidden, 403, 403 Forbidden from POST",
        "503, 'back-end down', 500, back-end down",
    )
    /**
     * Rows give downstream status and body, then the expected status and body start. A JSON
     * errorType keeps its status, a 403 keeps its status with the client's error message, and a
     * 503 becomes 500 with the body text. Single quotes keep each body one CSV value.
     */
    fun `downstream errors are mapped`(downstreamStatus: Int, downstreamBody: String, status: Int, answer: String) {
        backend.enqueue(MockResponse().setResponseCode(downstreamStatus).setHeader("Content-Type", "application/json").setBody(downstreamBody))

        client.post().uri("/account/delete").header("Content-Type", "application/json").bodyValue("""{"password":"x"}""")
            .asApp().exchange()
            .expectStatus().isEqualTo(status)
            .expectBody(String::class.java).value { assert(it.startsWith(answer)) { it } }
    }
}
