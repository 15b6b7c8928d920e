/*
 * Tests the home-screen app list, which the gateway builds from three back-end answers: the
 * available apps, the user's home-screen apps, and a news query whose postsUnreadCount becomes the
 * news badge. The answer helper routes by path because the calls may arrive in any order.
 */
package de.braretix.mobile.gateway.app

import de.braretix.mobile.gateway.GatewayTest
import org.junit.jupiter.api.Test

class AppControllerTest : GatewayTest() {

    /**
     * Games is VISIBLE yet expected in neither result, being a core app the gateway drops as
     * unsupported.
     */
    private val apps = """[
        {"appId":"APP,news","name":"News","icon":"DOC,icon-1","appColor":"#111","homeScreenAppColor":"#222","initialVisibility":"VISIBLE","type":"CORE"},
        {"appId":"APP,drive","name":"Drive","appColor":"#333","homeScreenAppColor":"#444","initialVisibility":"INVISIBLE","type":"CORE"},
        {"appId":"APP,people","name":"People","appColor":"#555","homeScreenAppColor":"#666","initialVisibility":"FORCED","type":"CORE"},
        {"appId":"APP,games","name":"Games","appColor":"#777","homeScreenAppColor":"#888","initialVisibility":"VISIBLE","type":"CORE"},
        {"appId":"ext-1","name":"Channel","url":"http://localhost:8080/toro/resource/html#/news/channel/ch-1","homeScreenAppColor":"#999","initialVisibility":"VISIBLE","type":"EXTERNAL"}]"""

    private fun answer(homeScreenApps: String, news: String) = answerJson { request ->
        when {
            request.path!!.startsWith("/context/api/v1/appConfig/availableApps") -> apps
            request.path!!.startsWith("/context/api/v1/homeScreen/homeScreenApps") -> homeScreenApps
            else -> news
        }
    }

    @Test
    fun `an empty home screen shows the apps that are not invisible, unsupported core apps dropped`() {
        // With an empty home screen, every available app that is not INVISIBLE is listed, so drive
        // is left out. News takes homeScreenAppColor #222 as color, appColor #111 as
        // interactionColor, and icon-1 from its icon id.
        answer("[]", """{"data":{"postsUnreadCount":3}}""")

        client.get().uri("/apps").asApp().exchange()
            .expectStatus().isOk
            .expectBody().json("""[
                {"id":"news","type":"CORE","color":"#222","interactionColor":"#111","badgeCount":3,"iconUrl":"/drive/api/previews/previewImage/icon-1/appIcon"},
                {"id":"people","badgeCount":0},
                {"id":"ext-1","type":"EXTERNAL","color":"#999","url":"http://localhost:8080/toro/resource/html#/news/channel/ch-1",
                 "resolvedDesktopUrl":"{\"id\":\"NEWS_CHANNEL,ch-1\",\"type\":\"NEWS_CHANNEL\"}"}]""")
            .jsonPath("$[*].id").isEqualTo(listOf("news", "people", "ext-1"))
    }

    @Test
    fun `the user's home screen keeps its order, adds the forced apps and shows no badge when news fails`() {
        // Drive shows although INVISIBLE because it is on the home screen, and people is appended
        // as FORCED. The news errors leave news, at index 1, with badge 0.
        answer("""[["APP,drive"],["APP,news"]]""", """{"data":null,"errors":[{"message":"down"}]}""")

        client.get().uri("/apps").asApp().exchange()
            .expectStatus().isOk
            .expectBody()
            .jsonPath("$[*].id").isEqualTo(listOf("drive", "news", "people"))
            .jsonPath("$[1].badgeCount").isEqualTo(0)
    }
}
