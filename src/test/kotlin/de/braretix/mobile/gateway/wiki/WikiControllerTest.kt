/*
 * Checks the gateway's wiki endpoints against a mocked back-end. Each test queues canned back-end
 * JSON, calls the gateway, and then reads the requests the back-end received, in the order they
 * arrived. Answers are compared leniently, so only the listed fields must match. Every wiki,
 * chapter and article gains a url made of the desktop base and a segment chosen by its kind. The
 * request checks cover paths with percent-encoded ids, query parameters, forwarded headers and
 * bodies.
 */
package de.braretix.mobile.gateway.wiki

import com.fasterxml.jackson.databind.ObjectMapper
import de.braretix.mobile.gateway.GatewayTest
import org.assertj.core.api.Assertions.assertThat
import org.junit.jupiter.api.Test
import org.springframework.http.MediaType

class WikiControllerTest : GatewayTest() {

    /**
     * Base of every expected url: a wiki becomes $desktop/wikis/<id>, a chapter
     * $desktop/chapters/<id> and an article $desktop/articles/<id>.
     */
    private val desktop = "http://localhost:8080/toro/resource/html#/wiki"
    /**
     * Shared by the read and the update tests, which both expect this back-end article back
     * through the gateway.
     */
    private val article = """{"id":"WIKI_ARTICLE,a1","chapterId":"WIKI_CHAPTER,c1","title":"T","content":"<p>C</p>","modified":"2026-01-02T03:04:05Z"}"""

    @Test
    fun `teasers and subscribed items are paged and linked by their type`() {
        // The teaser type picks the url segment: WIKI maps to wikis and ARTICLE maps to articles.
        enqueueJson("""[{"id":"WIKI,w1","type":"WIKI","title":"Handbook"},{"id":"WIKI_ARTICLE,a1","type":"ARTICLE","title":"Welcome","teaser":"Hi"}]""")
        // An empty list is enough for the subscribed-items call, which is checked only for its
        // status and its forwarded paging.
        enqueueJson("[]")
        // Kept so the forwarded just-token header can be compared with the token the app sent.
        val token = token()

        // The lenient comparison leaves the article teaser's title unchecked, so only id, type,
        // teaser and url must match there.
        client.get().uri("/wiki/teasers?translationLanguage=DE").asApp(token).header("Accept-Language", "de").exchange()
            .expectStatus().isOk
            .expectBody().json("""[{"id":"WIKI,w1","type":"WIKI","title":"Handbook","url":"$desktop/wikis/WIKI,w1"},
                {"id":"WIKI_ARTICLE,a1","type":"ARTICLE","teaser":"Hi","url":"$desktop/articles/WIKI_ARTICLE,a1"}]""")
        // Explicit paging must reach the back-end unchanged, as offset=5&limit=2.
        client.get().uri("/wiki/subscribedItems?offset=5&limit=2").asApp().exchange()
            .expectStatus().isOk

        val teasers = takeRequest()
        // With no paging given by the app, the back-end gets offset=0&limit=10; the translation
        // language is passed on as a query parameter.
        assertThat(teasers.path).isEqualTo("/rest/wikis/teasers?offset=0&limit=10&translationLanguage=DE")
        // containsExactly also fails if the token is sent twice or under the header more than
        // once.
        assertThat(teasers.headers.values("just-token")).containsExactly(token)
        assertThat(teasers.getHeader("Accept-Language")).isEqualTo("de")
        assertThat(takeRequest().path).isEqualTo("/rest/wikis/subscribed?offset=5&limit=2")
    }

    @Test
    fun `a wiki, a chapter and an article are read`() {
        enqueueJson("""{"id":"WIKI,w1","title":"Handbook","subscribed":true,"chapters":[{"id":"WIKI_CHAPTER,c1","type":"CHAPTER","title":"Start"}]}""")
        enqueueJson("""{"id":"WIKI_CHAPTER,c1","wikiId":"WIKI,w1","title":"Start","articles":[]}""")
        enqueueJson(article)

        client.get().uri("/wiki/WIKI,w1").asApp().exchange()
            .expectBody().json("""{"id":"WIKI,w1","subscribed":true,"url":"$desktop/wikis/WIKI,w1",
                "chapters":[{"id":"WIKI_CHAPTER,c1","url":"$desktop/chapters/WIKI_CHAPTER,c1"}]}""")
        client.get().uri("/wiki/chapter/WIKI_CHAPTER,c1").asApp().exchange()
            .expectBody().json("""{"id":"WIKI_CHAPTER,c1","wikiId":"WIKI,w1","url":"$desktop/chapters/WIKI_CHAPTER,c1"}""")
        client.get().uri("/wiki/article/WIKI_ARTICLE,a1?translationLanguage=EN").asApp().exchange()
            .expectBody().json("""{"id":"WIKI_ARTICLE,a1","content":"<p>C</p>","url":"$desktop/articles/WIKI_ARTICLE,a1"}""")

        // The comma in the id is sent percent-encoded, so WIKI,w1 arrives as WIKI%2Cw1 in the
        // back-end path.
        assertThat(takeRequest().path).isEqualTo("/rest/wikis/WIKI%2Cw1")
        assertThat(takeRequest().path).isEqualTo("/rest/chapters/WIKI_CHAPTER%2Cc1")
        assertThat(takeRequest().path).isEqualTo("/rest/articles/WIKI_ARTICLE%2Ca1?translationLanguage=EN")
    }

    @Test
    fun `subscribing and unsubscribing send the wanted state`() {
        enqueueJson("""{"subscribed":true}""")
        enqueueJson("""{"subscribed":false}""")

        // The app's POSTs to subscribe and unsubscribe are expected to turn into back-end PUTs
        // that carry the wanted state.
        client.post().uri("/wiki/WIKI,w1/subscribe").asApp().exchange().expectBody().json("""{"subscribed":true}""")
        client.post().uri("/wiki/WIKI,w1/unsubscribe").asApp().exchange().expectBody().json("""{"subscribed":false}""")

        val subscribe = takeRequest()
        assertThat(subscribe.method).isEqualTo("PUT")
        assertThat(subscribe.path).isEqualTo("/rest/wikis/WIKI%2Cw1/subscription")
        assertThat(subscribe.body.readUtf8()).isEqualTo("""{"subscribed":true}""")
        // Only the body of the second request is checked, not its method or path.
        assertThat(takeRequest().body.readUtf8()).isEqualTo("""{"subscribed":false}""")
    }

    @Test
    fun `an article is updated`() {
        enqueueJson(article)

        // The body must reach the back-end unchanged, byte for byte, with the translation language
        // kept in the query.
        client.put().uri("/wiki/article/WIKI_ARTICLE,a1?translationLanguage=EN").contentType(MediaType.APPLICATION_JSON)
            .bodyValue("""{"title":"T","content":"<p>C</p>"}""").asApp().exchange()
            .expectStatus().isOk
            .expectBody().json("""{"id":"WIKI_ARTICLE,a1","title":"T"}""")

        val request = takeRequest()
        assertThat(request.method).isEqualTo("PUT")
        assertThat(request.path).isEqualTo("/rest/articles/WIKI_ARTICLE%2Ca1?translationLanguage=EN")
        assertThat(request.body.readUtf8()).isEqualTo("""{"title":"T","content":"<p>C</p>"}""")
    }

    @Test
    fun `internal links are validated`() {
        enqueueJson("""{"validIds":["WIKI,w1"],"invalidIds":["WIKI,x"]}""")

        // The app sends WIKI,x twice, while the back-end must get each id only once.
        client.post().uri("/wiki/validateInternalLinks").contentType(MediaType.APPLICATION_JSON)
            .bodyValue("""["WIKI,w1","WIKI,x","WIKI,x"]""").asApp().exchange()
            .expectStatus().isOk
            .expectBody().json("""{"validIds":["WIKI,w1"],"invalidIds":["WIKI,x"]}""")

        // containsExactlyInAnyOrder fails on a repeated id as well as on a missing one, but the
        // order is free.
        assertThat(ObjectMapper().readValue(takeRequest().body.readUtf8(), List::class.java)).containsExactlyInAnyOrder("WIKI,w1", "WIKI,x")
    }

    @Test
    fun `a missing wiki is 404`() {
        // A 404 from the back-end, even with a JSON body, must reach the app as a 404.
        enqueueJson("{}", 404)

        client.get().uri("/wiki/WIKI,x").asApp().exchange().expectStatus().isNotFound
    }
}
