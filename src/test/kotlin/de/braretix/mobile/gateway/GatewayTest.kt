/*
 * Base class for the HTTP tests. All back-end base URLs point at one shared MockWebServer, and the
 * JWT keys come from a pair generated once. Each test queues answers with enqueueJson or installs
 * answerJson. It then calls the gateway through client with asApp and reads what reached the back
 * end with takeRequest.
 */
package de.braretix.mobile.gateway

import de.braretix.jwtfilter.generator.JwtGenerator
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import okhttp3.mockwebserver.RecordedRequest
import org.junit.jupiter.api.BeforeEach
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.test.context.DynamicPropertyRegistry
import org.springframework.test.context.DynamicPropertySource
import org.springframework.test.web.reactive.server.WebTestClient
import java.security.KeyPairGenerator
import java.util.Base64
import java.util.concurrent.TimeUnit

/**
 * Runs the gateway on a random port with every back-end service answered by one MockWebServer and
 * a key pair made for the tests.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
abstract class GatewayTest {

    @Autowired
    lateinit var client: WebTestClient

    @Autowired
    lateinit var jwtGenerator: JwtGenerator

    @BeforeEach
    fun resetBackend() {
        // A fresh QueueDispatcher drops answers still queued and any answerJson dispatcher from
        // the test before.
        backend.dispatcher = QueueDispatcher()
        // Timeout zero returns null at once on an empty log, so later takeRequest calls see only
        // this test's requests.
        while (backend.takeRequest(0, TimeUnit.SECONDS) != null) {
            // drops what an earlier test left
        }
    }

    /**
     * With claims = emptyMap() the token lacks tenantId, which CrossCuttingTest expects to be
     * refused.
     */
    fun token(profileId: String = PROFILE_ID, claims: Map<String, Any> = mapOf("tenantId" to TENANT_ID)): String =
        jwtGenerator.generate(profileId, claims)

    /** A request as the app sends it: with a token and a current Android app version. */
    fun WebTestClient.RequestHeadersSpec<*>.asApp(token: String = token()): WebTestClient.RequestHeadersSpec<*> =
        header("just-token", token).header("User-Agent", "JustSocial/50300 (Android/14)")

    /**
     * Queued answers are served one per request, in the order enqueued.
     */
    fun enqueueJson(json: String, status: Int = 200) =
        backend.enqueue(MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json").setBody(json))

    /** Answers each request with the JSON that body picks for it, whatever order the requests come in. */
    fun answerJson(body: (RecordedRequest) -> String) {
        // Every answer gets status 200; callers usually tell requests apart by request.path.
        backend.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                MockResponse().setHeader("Content-Type", "application/json").setBody(body(request))
        }
    }

    /**
     * Waits up to five seconds; the !! fails the test when the gateway sent nothing in that time.
     */
    fun takeRequest(): RecordedRequest = backend.takeRequest(5, TimeUnit.SECONDS)!!

    companion object {
        const val PROFILE_ID = "profile-1"
        const val TENANT_ID = "tenant-1"

        /**
         * Started once and shared by all subclasses, which is why resetBackend runs before every
         * test.
         */
        val backend = MockWebServer().apply { start() }
        private val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

        @JvmStatic
        @DynamicPropertySource
        fun backendProperties(registry: DynamicPropertyRegistry) {
            val url = backend.url("").toString().removeSuffix("/")
            // All listed services share the one server, so calls are told apart only by path.
            listOf(
                "just.toro.baseUrl", "just.auth.internal.url", "just.drive.api.url", "just.news.graphql.url",
                "just.people.api.url", "just.people.baseUrl", "just.wiki.baseUrl", "just.permission.api.url",
                "just.notification.api.url",
            ).forEach { name -> registry.add(name) { url } }
            registry.add("just.common.jwt.publicKey") { Base64.getEncoder().encodeToString(keyPair.public.encoded) }
            registry.add("just.common.jwt.privateKey") { Base64.getEncoder().encodeToString(keyPair.private.encoded) }
        }
    }
}
