/*
 * Tests the TOTP endpoints, each against one queued back-end answer, checking the gateway's reply
 * and the back-end path it called.
 */
package de.braretix.mobile.gateway.auth

import de.braretix.mobile.gateway.GatewayTest
import org.assertj.core.api.Assertions.assertThat
import org.junit.jupiter.api.Test

class TotpControllerTest : GatewayTest() {

    @Test
    fun `info is enabled when the profile has a confirmed device`() {
        // One unconfirmed and one confirmed device; a single confirmed device is enough for
        // enabled.
        enqueueJson("""[{"id":"d1","name":"Phone","confirmed":false},{"id":"d2","name":"Tablet","confirmed":true}]""")

        client.get().uri("/auth/totp/info").asApp().exchange()
            .expectStatus().isOk
            .expectBody().json("""{"enabled":true}""")

        assertThat(takeRequest().path).isEqualTo("/totp/$PROFILE_ID")
    }

    @Test
    fun `setup returns the new secret`() {
        enqueueJson("""{"secret":"JBSWY3DPEHPK3PXP","uri":"otpauth://totp/x?secret=JBSWY3DPEHPK3PXP"}""")

        client.get().uri("/auth/totp/setup").asApp().exchange()
            .expectStatus().isOk
            .expectBody().json("""{"secret":"JBSWY3DPEHPK3PXP","uri":"otpauth://totp/x?secret=JBSWY3DPEHPK3PXP"}""")

        assertThat(takeRequest().path).isEqualTo("/totp/setup")
    }

    @Test
    fun `a confirmed code passes`() {
        enqueueJson("true")

        // The code arrives as a query parameter and is forwarded as the last path segment.
        client.put().uri("/auth/totp/setup?code=123456").asApp().exchange()
            .expectStatus().isOk

        val request = takeRequest()
        assertThat(request.method).isEqualTo("PUT")
        assertThat(request.path).isEqualTo("/totp/setup/123456")
    }

    @Test
    fun `a refused code gets 422 with the reason`() {
        // A false answer from the back end becomes 422 with reason CODE_INVALID.
        enqueueJson("false")

        client.put().uri("/auth/totp/setup?code=000000").asApp().exchange()
            .expectStatus().isEqualTo(422)
            .expectBody().json("""{"reason":"CODE_INVALID"}""")
    }
}
