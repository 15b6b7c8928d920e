/*
 * Posts the uploaded file as a multipart form with one part and suspends until the response is
 * decoded into a profile. Errors from the call go through mapErrorToHttp. An empty body yields
 * null, which is handed to notNull.
 */
package de.braretix.mobile.gateway.people.service

import de.braretix.mobile.gateway.people.model.remote.LegacyProfileApiProfile
import de.braretix.mobile.gateway.util.mapErrorToHttp
import de.braretix.mobile.gateway.util.notNull
import kotlinx.coroutines.reactor.awaitSingleOrNull
import org.springframework.http.MediaType
import org.springframework.http.client.MultipartBodyBuilder
import org.springframework.web.multipart.MultipartFile
import org.springframework.web.reactive.function.BodyInserters
import org.springframework.web.reactive.function.client.WebClient
import org.springframework.web.reactive.function.client.bodyToMono
import java.net.URI

/**
 * Uploads [file] as the multipart form part [name] and returns the updated profile.
 */
internal suspend fun WebClient.updateUserImagePost(
    uri: URI,
    name: String,
    file: MultipartFile,
): LegacyProfileApiProfile {
    // The part name is chosen by the caller and must match the field the receiving endpoint reads.
    val builder = MultipartBodyBuilder().apply {
        part(name, file.resource)
    }
    // The explicit MULTIPART_FORM_DATA content type goes together with the fromMultipartData body
    // inserter.
    return post()
        .uri(uri)
        .contentType(MediaType.MULTIPART_FORM_DATA)
        .body(BodyInserters.fromMultipartData(builder.build()))
        .retrieve()
        .bodyToMono<LegacyProfileApiProfile>()
        .mapErrorToHttp()
        .awaitSingleOrNull()
        .notNull()
}
