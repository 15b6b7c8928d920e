/*
 * Exercises the drive endpoints of the gateway end to end. Each test queues canned answers on the
 * mock backend, calls the gateway as the app through the web test client, then checks the
 * gateway's answer and the requests it sent downstream. The backend hands out answers in the order
 * they were queued, and takeRequest returns requests in the order they arrived, so the enqueue
 * calls, the client calls and the takeRequest checks must follow the same order. Document ids lose
 * their DRIVE_DOCUMENT prefix downstream and gain it in answers, while share ids travel with their
 * SHARE prefix.
 */
package de.braretix.mobile.gateway.drive

import de.braretix.mobile.gateway.GatewayTest
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.assertj.core.api.Assertions.assertThat
import org.junit.jupiter.api.Test
import org.springframework.http.MediaType
import org.springframework.http.client.MultipartBodyBuilder
import org.springframework.web.reactive.function.BodyInserters

class DriveControllerTest : GatewayTest() {

    /**
     * The %s is filled through format with the subscribed flag, so one template serves both the
     * unsubscribed and the subscribed share.
     */
    private val share = """{"id":"SHARE,s1","name":"Team","rootFolderId":"f1","subscribed":%s}"""
    /**
     * Only DOCUMENT_WRITE is allowed, which is why the folder listing expects mayWrite true and
     * mayDelete false for this file.
     */
    private val file = """{"id":"d1","name":"a.txt","documentType":"FILE","size":3,"mimeType":"text/plain","allowedActions":["DOCUMENT_WRITE"],"parentFolderId":"f1"}"""
    /**
     * The second folder in the folder test is derived from this one by replacing its id and name
     * in the text.
     */
    private val folder = """{"id":"f1","name":"root","documentType":"FOLDER","allowedActions":["DOCUMENT_WRITE","DOCUMENT_DELETE"]}"""

    /**
     * Sends a single multipart part named "file" holding three bytes, so tests can check which
     * part name the gateway uses toward the backend.
     */
    private fun upload(path: String) = client.post().uri(path)
        .body(BodyInserters.fromMultipartData(MultipartBodyBuilder().apply { part("file", "abc".toByteArray()).filename("a.txt") }.build()))
        .asApp().exchange()

    @Test
    fun `shares are listed as a page`() {
        // The backend wraps shares in a "shares" object, but the gateway answers a bare array,
        // prefixes rootFolderId and adds a web url built from the bare folder id.
        enqueueJson("""{"shares":[${share.format(false)}]}""")

        client.get().uri("/drive/shares").asApp().exchange()
            .expectStatus().isOk
            .expectBody().json("""[{"id":"SHARE,s1","name":"Team","rootFolderId":"DRIVE_DOCUMENT,f1","subscribed":false,
                "url":"http://localhost:8080/toro/resource/html#/drive/folder/f1"}]""")

        // The client sent no paging parameters, so offset 0 and limit 20 are the gateway's
        // defaults for shares.
        assertThat(takeRequest().path).isEqualTo("/shares/page?offset=0&limit=20")
    }

    @Test
    fun `subscribing answers the share as it is afterwards`() {
        // The subscribe call answers with an empty body, so the gateway reads the share again; the
        // second queued answer serves that read, with subscribed set to true.
        backend.enqueue(MockResponse())
        enqueueJson(share.format(true))

        client.post().uri("/drive/shares/s1/subscribe").asApp().exchange()
            .expectStatus().isOk
            .expectBody().jsonPath("$.subscribed").isEqualTo(true)

        // The client passed the bare id s1, and the gateway added the SHARE prefix for the backend
        // path.
        assertThat(takeRequest().path).isEqualTo("/shares/subscriptions/SHARE,s1/subscribe")
        assertThat(takeRequest().path).isEqualTo("/shares/SHARE,s1/withSubscription")
    }

    @Test
    fun `ids are taken with or without their type prefix, a wrong prefix is refused`() {
        enqueueJson(share.format(false))
        enqueueJson("""{"document":$file}""")

        // A share id is accepted with its SHARE prefix and a document id with DRIVE_DOCUMENT, but
        // a document id with the SHARE prefix is refused with 400 before any backend call; that is
        // why only two answers are queued and only two requests are taken.
        client.get().uri("/drive/shares/SHARE,s1").asApp().exchange().expectStatus().isOk
        client.get().uri("/drive/documents/DRIVE_DOCUMENT,d1").asApp().exchange().expectStatus().isOk
        client.get().uri("/drive/documents/SHARE,d1").asApp().exchange().expectStatus().isBadRequest

        assertThat(takeRequest().path).isEqualTo("/shares/SHARE,s1/withSubscription")
        // The document id reaches the backend without its prefix, and the backend answer wraps the
        // document in a "document" field.
        assertThat(takeRequest().path).isEqualTo("/documents/document/d1")
    }

    @Test
    fun `a folder is named after its share at the root and after itself below it`() {
        // The first path holds only the root folder, so the folder takes the name of rootItem, the
        // share; the second path ends in f2, so that folder is named after itself.
        enqueueJson("""{"documentPath":{"path":[$folder],"rootItem":${share.format(false)}},"documents":[$file]}""")
        enqueueJson("""{"documentPath":{"path":[$folder,${folder.replace("f1", "f2").replace("root", "Reports")}],
            "rootItem":${share.format(false)}},"documents":[]}""")

        // The folder id comes back prefixed, and each document's url is built from its
        // parentFolderId with the document id as previewDocumentId.
        client.get().uri("/drive/folders/f1").asApp().exchange()
            .expectStatus().isOk
            .expectBody().json("""{"folder":{"id":"DRIVE_DOCUMENT,f1","name":"Team","mayWrite":true},
                "documents":[{"id":"DRIVE_DOCUMENT,d1","type":"FILE","mayWrite":true,"mayDelete":false,
                "url":"http://localhost:8080/toro/resource/html#/drive/folder/f1?previewDocumentId=d1"}]}""")
        client.get().uri("/drive/folders/f2").asApp().exchange()
            .expectBody().jsonPath("$.folder.name").isEqualTo("Reports")

        // Folder contents are fetched with limit 100, not the limit of 20 used for shares.
        assertThat(takeRequest().path).isEqualTo("/documents/folder/f1?offset=0&limit=100")
    }

    @Test
    fun `a folder is added with its parent`() {
        // The backend answers the new folder id as plain text, and the gateway passes it through
        // without a prefix.
        backend.enqueue(MockResponse().setBody("f9"))

        client.post().uri("/drive/folders/f1").contentType(MediaType.APPLICATION_JSON).bodyValue("""{"name":"New"}""")
            .asApp().exchange()
            .expectStatus().isOk
            .expectBody(String::class.java).isEqualTo("f9")

        val request = takeRequest()
        assertThat(request.path).isEqualTo("/document")
        // The whole body is compared as a string, so the field order with parentFolderId first
        // matters; the parent comes from the path and the name from the client's body.
        assertThat(request.body.readUtf8()).isEqualTo("""{"parentFolderId":"f1","name":"New"}""")
    }

    @Test
    fun `a file is uploaded into a folder as the files part`() {
        // The backend answers a JSON string, which the gateway answers back with the
        // DRIVE_DOCUMENT prefix.
        enqueueJson("\"d9\"")

        upload("/drive/folders/f1/upload").expectStatus().isOk
            .expectBody(String::class.java).isEqualTo("\"DRIVE_DOCUMENT,d9\"")

        val request = takeRequest()
        assertThat(request.path).isEqualTo("/documents/f1/upload")
        // The client's part was named "file", while the backend receives it as "files" with the
        // filename kept.
        assertThat(request.body.readUtf8()).contains("name=\"files\"; filename=\"a.txt\"", "abc")
    }

    @Test
    fun `a document is deleted`() {
        backend.enqueue(MockResponse())

        client.delete().uri("/drive/documents/d1").asApp().exchange().expectStatus().isOk

        val request = takeRequest()
        assertThat(request.method).isEqualTo("DELETE")
        // A plain document id is deleted through the file path of the backend.
        assertThat(request.path).isEqualTo("/documents/file/d1")
    }

    @Test
    fun `an attachment is passed through with its headers`() {
        // Content-Type, Content-Disposition and the three body bytes must all reach the client
        // unchanged.
        backend.enqueue(MockResponse().setHeader("Content-Type", "image/png").setHeader("Content-Disposition", "attachment; filename=\"a.png\"")
            .setBody(Buffer().write(byteArrayOf(1, 2, 3))))

        client.get().uri("/drive/attachment/DRIVE_DOCUMENT,d1").asApp().exchange()
            .expectStatus().isOk
            .expectHeader().contentType(MediaType.IMAGE_PNG)
            .expectHeader().valueEquals("Content-Disposition", "attachment; filename=\"a.png\"")
            .expectBody(ByteArray::class.java).isEqualTo(byteArrayOf(1, 2, 3))

        // The prefix is stripped before the id goes into the download path.
        assertThat(takeRequest().path).isEqualTo("/documents/d1/download")
    }

    @Test
    fun `a video is streamed by a redirect on the same host`() {
        // No answer is queued here, and the expected Location is a path with no host.
        client.get().uri("/drive/attachment/d1/video").asApp().exchange()
            .expectStatus().isFound
            .expectHeader().location("/previews/embed/d1/latest")
    }

    @Test
    fun `the unauthenticated video url carries a fresh access token`() {
        // The empty second answer serves the d2 request; with no token in it the gateway answers
        // 404.
        enqueueJson("\"tok\"")
        backend.enqueue(MockResponse())

        client.get().uri("/drive/attachment/d1/video/url").asApp().exchange()
            .expectStatus().isOk
            .expectBody(String::class.java).isEqualTo("/drive/api/unauthenticated/previewVideoFile/tok")
        client.get().uri("/drive/attachment/d2/video/url").asApp().exchange()
            .expectStatus().isNotFound

        assertThat(takeRequest().path).isEqualTo("/previews/preview/d1/accessToken")
    }

    @Test
    fun `a video teaser is set and removed`() {
        // The teaser upload is answered with a list holding one id, which comes back prefixed; the
        // removal is answered with true, which passes through as is.
        enqueueJson("""["t1"]""")
        enqueueJson("true")

        upload("/drive/attachment/d1/video/teaser").expectStatus().isOk
            .expectBody(String::class.java).isEqualTo("\"DRIVE_DOCUMENT,t1\"")
        client.delete().uri("/drive/attachment/d1/video/teaser").asApp().exchange()
            .expectStatus().isOk
            .expectBody(String::class.java).isEqualTo("true")

        assertThat(takeRequest().path).isEqualTo("/documents/video/d1/teaser")
        // The second request is the removal, so only its method is checked.
        assertThat(takeRequest().method).isEqualTo("DELETE")
    }

    @Test
    fun `a temporary upload answers its one id`() {
        // One id in the list comes back as a JSON string without a prefix; a list of two ids makes
        // the gateway fail with a server error, so exactly one id is expected.
        enqueueJson("""["tmp1"]""")
        enqueueJson("""["tmp1","tmp2"]""")

        upload("/drive/tmp/upload").expectStatus().isOk
            .expectBody(String::class.java).isEqualTo("\"tmp1\"")
        upload("/drive/tmp/upload").expectStatus().is5xxServerError

        // Only the first upload's path is checked; the second request goes to the same endpoint.
        assertThat(takeRequest().path).isEqualTo("/tmp/upload")
    }
}
