/*
 * Exercises the news endpoints, which the gateway serves by posting GraphQL operations to the news
 * backend. Instead of a queue, the mock backend answers each operation by its operationName
 * through answer, so it does not matter in which order the gateway sends its operations. Tests
 * then read the sent operations back through requests, keyed by name, and compare their variables
 * as JSON text, so key order counts. Timestamps go to GraphQL in seconds and come back to the
 * client in milliseconds, as 1700000100 becoming 1700000100000 shows.
 */
package de.braretix.mobile.gateway.news

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import de.braretix.mobile.gateway.GatewayTest
import okhttp3.mockwebserver.RecordedRequest
import org.assertj.core.api.Assertions.assertThat
import org.junit.jupiter.api.Test
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.CsvSource
import org.springframework.http.MediaType

class NewsControllerTest : GatewayTest() {

    private val mapper = ObjectMapper()
    /**
     * An active author without an image; its status ACTIVE is shown to the client as the author's
     * state.
     */
    private val anna = """{"__typename":"Profile","id":"profile-1","name":"Anna Berg","imageUrl":null,"status":"ACTIVE"}"""
    /**
     * An author with status INACTIVE_BLOCKED, which the comment test expects to show as
     * DEACTIVATED_BLOCKED.
     */
    private val ben = """{"__typename":"Profile","id":"profile-2","name":"Ben Roth","imageUrl":"/img/ben","status":"INACTIVE_BLOCKED"}"""
    /**
     * The exportUrl is present here, but the gateway clears it unless the post allows POLL_EXPORT,
     * as the feed and vote tests show.
     */
    private val poll = """{"__typename":"Poll","id":"poll-1","question":"Lunch?","allowMultipleAnswers":false,"privacy":"PUBLIC",
        "answers":[{"id":"ans-1","text":"Yes","votesCount":1,"votedByMe":true}],"votersCount":1,"exportUrl":"/export/poll-1/DE"}"""

    /**
     * The default action VOTE is what makes the feed expect voteAllowed true for the poll.
     */
    private fun post(id: String = "post-1", actions: String = "\"VOTE\"") =
        """{"__typename":"Post","id":"$id","channelId":"ch-1","title":"Hello","text":"Hi all","quillDelta":"{}","author":$anna,
        "publishDate":1700000000,"modified":1700000100,"deletionDate":null,"pinned":false,"pinExpirationDate":null,"read":false,
        "liked":true,"likesCount":1,"commentsCount":0,"commentsDisabled":false,"commentNotificationsEnabled":true,
        "imageIds":["img-1"],"fileIds":["file-1"],"event":null,"poll":$poll,"allowedActions":[$actions]}"""

    /**
     * The actions text is inserted raw, so an empty string yields an empty allowedActions list.
     */
    private fun channel(id: String, actions: String) =
        """{"__typename":"Channel","id":"$id","title":"T $id","description":null,"imageId":null,"subscribed":true,
        "notificationsEnabled":true,"allowedActions":[$actions]}"""

    /**
     * The responses text is inserted raw, so a comment can carry replies built with reply.
     */
    private fun comment(id: String, responses: String = "[]") =
        """{"__typename":"Comment","id":"$id","text":"Nice","quillDelta":"{}","author":$ben,"created":1700000200,"likesCount":0,
        "liked":false,"attachmentIds":[],"responses":$responses}"""

    /**
     * A reply has no responses field of its own, and the comment test expects responses null for
     * it.
     */
    private fun reply(id: String) =
        """{"id":"$id","text":"Thanks","quillDelta":"{}","author":$anna,"created":1700000300,"likesCount":1,"liked":true,"attachmentIds":[]}"""

    /** Answers each GraphQL operation by its name; an unknown one gets an error. */
    private fun answer(vararg answers: Pair<String, String>) {
        val byName = answers.toMap()
        answerJson { request ->
            val name = mapper.readTree(request.body.clone().readUtf8())["operationName"].asText()
            // An unknown operation gets data null and an error without an extensions code.
            byName[name]?.let { """{"data":$it}""" } ?: """{"data":null,"errors":[{"message":"no $name"}]}"""
        }
    }

    /**
     * Reading the body consumes it, so each recorded request can be parsed only once.
     */
    private fun RecordedRequest.graphql(): JsonNode = mapper.readTree(body.readUtf8())

    /**
     * Takes count requests in arrival order and keys them by name; if two operations had the same
     * name, only the last would be kept.
     */
    private fun requests(count: Int) = List(count) { takeRequest().graphql() }.associateBy { it["operationName"].asText() }

    @Test
    fun `config lists the writeable channels and allows events when one of them does`() {
        // ch-1 may create posts, ch-2 has no actions and is left out of writeableChannels, and
        // ch-3 may only create events, which alone makes the top-level mayCreateEvent true.
        answer(
            "Config" to """{"config":{"__typename":"Config","commentMaxLength":1000,"commentAttachmentMimeTypes":["image/png"]}}""",
            "Channels" to """{"channels":[${channel("ch-1", "\"CREATE_POST\"")},${channel("ch-2", "")},${channel("ch-3", "\"CREATE_EVENT\"")}]}""",
        )

        client.get().uri("/news/config").asApp().exchange()
            .expectStatus().isOk
            .expectBody().json("""{"commentMaxLength":1000,"mayCreateEvent":true,
                "writeableChannels":[{"id":"ch-1","mayCreatePost":true,"mayCreateEvent":false},{"id":"ch-3","mayCreateEvent":true}]}""")
            .jsonPath("$.writeableChannels.length()").isEqualTo(2)

        // With only a channel that may create posts, no channel allows events, so mayCreateEvent
        // is false.
        answer("Config" to """{"config":{"__typename":"Config","commentMaxLength":1000,"commentAttachmentMimeTypes":[]}}""",
            "Channels" to """{"channels":[${channel("ch-1", "\"CREATE_POST\"")}]}""")
        client.get().uri("/news/config").asApp().exchange().expectBody().jsonPath("$.mayCreateEvent").isEqualTo(false)
    }

    @Test
    fun `the feed shows posts with their links and sends the locale for the poll export`() {
        answer("Feed" to """{"posts":[${post()}]}""")

        // The Accept-Language header de is sent as locale DE, translationLanguage is passed on,
        // and offset 0 and pinnedOnly false are the gateway's defaults.
        client.get().uri("/news/feed?limit=5&translationLanguage=EN").asApp().header("Accept-Language", "de").exchange()
            .expectStatus().isOk
            .expectBody().json("""{"posts":[{"id":"post-1","author":{"id":"profile-1","state":"ACTIVE"},"modified":1700000100000,
                "imageUrls":["http://localhost:8080/drive/api/previews/previewImage/img-1/latest"],
                "fileUrls":["http://localhost:8080/drive/api/documents/file-1/download"],
                "poll":{"id":"poll-1","voteAllowed":true,"exportUrl":null}}]}""")

        val variables = takeRequest().graphql()["variables"]
        assertThat(variables.toString()).isEqualTo("""{"offset":0,"limit":5,"pinnedOnly":false,"locale":"DE","translationLanguage":"EN"}""")
    }

    @Test
    fun `a channel is subscribed without notifications and lists no subscribers when it is gone`() {
        // A channel answered as null yields an empty subscriber list rather than an error.
        answer(
            "SubscribeChannel" to """{"subscribeChannel":${channel("ch-1", "")}}""",
            "ChannelSubscribers" to """{"channel":null}""",
        )

        client.post().uri("/news/channels/ch-1/subscribe?notificationsEnabled=false").asApp().exchange()
            .expectStatus().isOk.expectBody().json("""{"id":"ch-1","subscribed":true,"mayCreatePost":false}""")
        client.get().uri("/news/channels/ch-1/subscribers?query=Ben").asApp().exchange()
            .expectStatus().isOk.expectBody().json("[]")

        // The query parameter is sent as filter, with offset 0 and limit 10 as defaults.
        val sent = requests(2)
        assertThat(sent["SubscribeChannel"]!!["variables"].toString()).isEqualTo("""{"channelId":"ch-1","notificationsEnabled":false}""")
        assertThat(sent["ChannelSubscribers"]!!["variables"].toString())
            .isEqualTo("""{"channelId":"ch-1","offset":0,"limit":10,"filter":"Ben"}""")
    }

    @Test
    fun `a post is added with dates in seconds and liked, which returns it read again`() {
        // Liking answers only a like id, so the gateway reads the post again through the Post
        // operation to answer it whole.
        answer("AddPost" to """{"addPost":${post()}}""", "Like" to """{"addLike":{"id":"like-1"}}""", "Post" to """{"post":${post()}}""")

        client.post().uri("/news/channels/ch-1/posts").contentType(MediaType.APPLICATION_JSON)
            .bodyValue("""{"title":"Hello","text":"Hi all","quillDelta":"{}","imageIds":["img-1"],"publishDate":1700000000000,
                "event":{"startDate":1700003600000,"endDate":1700007200000},"poll":{"question":"Lunch?","answers":["Yes","No"]}}""")
            .asApp().exchange()
            .expectStatus().isOk.expectBody().json("""{"id":"post-1","title":"Hello"}""")
        client.post().uri("/news/posts/post-1/like").asApp().exchange()
            .expectStatus().isOk.expectBody().json("""{"id":"post-1","liked":true,"likesCount":1}""")

        val sent = requests(3)
        // Image ids are grouped under attachments with an empty fileIds list, event and publish
        // dates are divided into seconds, and the fields the client left out go as null.
        assertThat(sent["AddPost"]!!["variables"]["input"].toString()).isEqualTo(
            """{"channelId":"ch-1","title":"Hello","text":"Hi all","quillDelta":"{}","attachments":{"imageIds":["img-1"],"fileIds":[]},""" +
                """"event":{"startDate":1700003600,"endDate":1700007200},"pinExpirationDate":null,"poll":{"question":"Lunch?","answers":["Yes","No"]},""" +
                """"publishDate":1700000000,"commentsDisabled":null}""")
        assertThat(sent["Like"]!!["variables"].toString()).isEqualTo("""{"itemId":"post-1"}""")
        assertThat(sent["Post"]!!["variables"]["postId"].asText()).isEqualTo("post-1")
    }

    @Test
    fun `liking a reply finds it among the responses, a missing comment is not found`() {
        // Liking c-2 succeeds only after the gateway finds it among the responses of c-1 in the
        // re-read thread; c-9 is in no comment or reply, so it is answered with 404 even though
        // the like itself is answered.
        answer("Like" to """{"addLike":{"id":"like-2"}}""",
            "Comments" to """{"post":{"__typename":"Post","comments":[${comment("c-1", "[${reply("c-2")}]")}]}}""")

        client.post().uri("/news/posts/post-1/comments/c-2/like").asApp().exchange()
            .expectStatus().isOk.expectBody().json("""{"id":"c-2","liked":true,"author":{"id":"profile-1"}}""")
        client.post().uri("/news/posts/post-1/comments/c-9/like").asApp().exchange()
            .expectStatus().isNotFound
    }

    @Test
    fun `a comment is added as a reply and the thread comes back`() {
        answer("AddComment" to """{"addComment":${comment("c-2")}}""",
            "Comments" to """{"post":{"__typename":"Post","comments":[${comment("c-1", "[${reply("c-2")}]")}]}}""")

        // The referenceId query parameter makes the comment a reply, its single attachmentId
        // becomes a list, and text and quillDelta are nested under text.
        client.post().uri("/news/posts/post-1/comments?referenceId=c-1").contentType(MediaType.APPLICATION_JSON)
            .bodyValue("""{"text":"Thanks","quillDelta":"{}","attachmentId":"img-2"}""").asApp().exchange()
            .expectStatus().isOk
            .expectBody().json("""[{"id":"c-1","author":{"state":"DEACTIVATED_BLOCKED"},"responses":[{"id":"c-2","responses":null}]}]""")

        val sent = requests(2)
        assertThat(sent["AddComment"]!!["variables"].toString()).isEqualTo(
            """{"addCommentInput":{"referenceId":"c-1","attachmentIds":["img-2"],"text":{"text":"Thanks","quillDelta":"{}"}}}""")
    }

    @Test
    fun `a vote answers the poll with the flags of the post's actions`() {
        // POLL_EXPORT without VOTE keeps the exportUrl and makes voteAllowed false.
        answer("VotePoll" to """{"votePoll":$poll}""",
            "PostAllowedActions" to """{"post":{"__typename":"Post","allowedActions":["POLL_EXPORT"]}}""")

        client.post().uri("/news/posts/post-1/polls/poll-1/vote").contentType(MediaType.APPLICATION_JSON)
            .bodyValue("""["ans-1"]""").asApp().exchange()
            .expectStatus().isOk
            .expectBody().json("""{"id":"poll-1","exportUrl":"/export/poll-1/DE","voteAllowed":false,"answers":[{"id":"ans-1","votedByMe":true}]}""")

        val sent = requests(2)
        // With no Accept-Language header the locale sent is EN.
        assertThat(sent["VotePoll"]!!["variables"].toString()).isEqualTo("""{"pollId":"poll-1","answers":["ans-1"],"locale":"EN"}""")
    }

    @ParameterizedTest
    @CsvSource("PERMISSION_DENIED,403", "NOT_ALLOWED,403", "POST_ALREADY_UPDATED,409", "COMMENT_TOO_LONG,413", "COMMENT_WRONG_MIME_TYPE,415", "OTHER,500")
    fun `errors of the news API map to their status`(code: String, status: Int) {
        // Every request gets the same error, whatever its operation name.
        answerJson { """{"data":null,"errors":[{"message":"failed","extensions":{"code":"$code"}}]}""" }

        client.put().uri("/news/posts/post-1").contentType(MediaType.APPLICATION_JSON)
            .bodyValue("""{"lastKnownModifyDate":1700000100000,"title":"New"}""").asApp().exchange()
            .expectStatus().isEqualTo(status)

        // The variables are checked even though the call failed: lastKnownModifyDate in
        // milliseconds is sent as lastKnownModified in seconds.
        assertThat(takeRequest().graphql()["variables"]["input"].toString())
            .isEqualTo("""{"postId":"post-1","title":"New","lastKnownModified":1700000100}""")
    }
}
