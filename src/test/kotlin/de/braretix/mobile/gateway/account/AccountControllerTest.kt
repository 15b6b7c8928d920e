/*
 * Checks that deleting the account forwards the password to the back end. An empty 200 answer is
 * queued, and the gateway is called with the app's token and an Accept-Language header. The
 * recorded request must carry the token's profile id in its path, the body as sent and both
 * headers unchanged.
 */
package de.braretix.mobile.gateway.account

import de.braretix.mobile.gateway.GatewayTest
import org.assertj.core.api.Assertions.assertThat
import org.junit.jupiter.api.Test
import org.springframework.http.MediaType

class AccountControllerTest : GatewayTest() {

    @Test
    fun `deleting the account sends the password for the token's profile with the app's headers`() {
        backend.enqueue(okhttp3.mockwebserver.MockResponse())
        val token = token()

        client.post().uri("/account/delete").contentType(MediaType.APPLICATION_JSON).bodyValue("""{"password":"secret"}""")
            .asApp(token).header("Accept-Language", "de").exchange()
            .expectStatus().isOk

        val request = takeRequest()
        assertThat(request.method).isEqualTo("POST")
        assertThat(request.path).isEqualTo("/profile/account/api/v1/$PROFILE_ID/settings/deleteAccount")
        assertThat(request.body.readUtf8()).isEqualTo("""{"password":"secret"}""")
        assertThat(request.getHeader("just-token")).isEqualTo(token)
        assertThat(request.getHeader("Accept-Language")).isEqualTo("de")
    }
}
