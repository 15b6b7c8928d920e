/*
 * Checks the resolve endpoint end to end: the token goes in as a URI variable, and percent-escapes
 * inside the hash still yield id and headingId.
 */
package de.braretix.mobile.gateway.desktop

import de.braretix.mobile.gateway.GatewayTest
import org.junit.jupiter.api.Test

class DesktopControllerTest : GatewayTest() {

    @Test
    fun `resolves an encoded desktop link`() {
        client.get().uri("/desktop/token/resolve?token={token}", "#/wiki/articles/WIKI_ARTICLE%2C7%3Fheading%3Dintro").asApp().exchange()
            .expectStatus().isOk
            .expectBody().json("""{"type":"WIKI_ARTICLE","id":"WIKI_ARTICLE,7","headingId":"intro"}""")
    }
}
