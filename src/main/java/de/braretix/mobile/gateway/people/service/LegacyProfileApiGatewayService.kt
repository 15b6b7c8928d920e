/*
 * Forwards profile reads and writes to a remote profile API whose base URL comes from Spring
 * configuration, and returns the decoded responses. Each public method builds a URI from that base
 * URL, a fixed path prefix and the profile id (plus a section name or block index where needed),
 * then passes it to the get, post or delete WebClient helpers from the util package.
 * getProfileAttributes reuses getProfile instead of calling an endpoint of its own. The only state
 * is the base URL and the client, so calls need no particular order.
 */
package de.braretix.mobile.gateway.people.service

import de.braretix.mobile.gateway.people.model.remote.LegacyProfileApiAttributes
import de.braretix.mobile.gateway.people.model.remote.LegacyProfileApiConfiguration
import de.braretix.mobile.gateway.people.model.remote.LegacyProfileApiProfile
import de.braretix.mobile.gateway.people.model.remote.LegacyProfileApiSection
import de.braretix.mobile.gateway.people.model.remote.LegacyProfilePersonalData
import de.braretix.mobile.gateway.util.buildUri
import de.braretix.mobile.gateway.util.delete
import de.braretix.mobile.gateway.util.get
import de.braretix.mobile.gateway.util.post
import kotlinx.coroutines.runBlocking
import org.springframework.beans.factory.annotation.Value
import org.springframework.stereotype.Service
import org.springframework.web.multipart.MultipartFile
import org.springframework.web.reactive.function.client.WebClient

@Service
class LegacyProfileApiGatewayService(
    @Value("\${just.toro.baseUrl}")
    private val toroBaseUrl: String,
    private val webClient: WebClient
) {

    fun getProfile(profileId: String): LegacyProfileApiProfile {
        val profileUri = profileUri(profileId)
        return webClient.get(profileUri)
    }

    fun getProfileAttributes(profileId: String): LegacyProfileApiAttributes {
        // The profile may carry no attributes, so callers get LegacyProfileApiAttributes.EMPTY
        // instead of null.
        return getProfile(profileId).profileAttributes ?: LegacyProfileApiAttributes.EMPTY
    }

    fun getProfileAttributeSection(profileId: String, sectionName: String): LegacyProfileApiSection {
        val uri = getProfileAttributeSectionUri(profileId, sectionName)
        return webClient.get(uri)
    }

    fun getProfileConfiguration(profileId: String): LegacyProfileApiConfiguration {
        val profileConfigurationUri = profileConfigurationUri(profileId)
        return webClient.get(profileConfigurationUri)
    }

    fun updateUserImage(profileId: String, image: MultipartFile): LegacyProfileApiProfile {
        // The file is sent as a multipart part named "image".
        return webClient.post(updateUserImageUri(profileId), UPDATE_IMAGE_PARAMETER_NAME, image)
    }

    fun deleteUserImage(profileId: String): LegacyProfileApiProfile {
        return webClient.delete(deleteUserImageUri(profileId))
    }

    fun getPersonalData(profileId: String): LegacyProfilePersonalData {
        val profilePersonalDataUri = personalDataUri(profileId)
        return webClient.get(profilePersonalDataUri)
    }

    fun updatePersonalData(
        profileId: String,
        personalData: LegacyProfilePersonalData
    ): LegacyProfilePersonalData {
        val profilePersonalDataUri = personalDataUri(profileId)
        // This calls the three-argument updatePersonalData, not this method again, and runBlocking
        // holds the calling thread until it completes so the result comes back like the other
        // methods' results.
        return runBlocking { updatePersonalData(webClient, profilePersonalDataUri, personalData) }
    }

    fun deleteAttributeBlock(profileId: String, sectionName: String, blockIndex: Int) {
        val uri = deleteAttributeBlockUri(profileId, sectionName, blockIndex)
        // The explicit Unit type argument is needed because nothing is read from the response.
        return webClient.delete<Unit>(uri)
    }

    /**
     * With base URL B and id 42 this gives B/profile/api/v1/42.
     */
    private fun profileUri(profileId: String) = "$toroBaseUrl$PROFILE_BASE/$profileId".buildUri()

    private fun profileConfigurationUri(profileId: String) =
        "$toroBaseUrl$PROFILE_BASE/attributes/configuration/$profileId".buildUri()

    private fun updateUserImageUri(profileId: String) =
        "$toroBaseUrl$PROFILE_BASE/$profileId/image".buildUri()

    /**
     * The path is identical to the upload path; only the HTTP method tells the two apart.
     */
    private fun deleteUserImageUri(profileId: String) =
        "$toroBaseUrl$PROFILE_BASE/$profileId/image".buildUri()

    private fun personalDataUri(profileId: String) =
        "$toroBaseUrl$PROFILE_BASE/$profileId/personal".buildUri()

    private fun getProfileAttributeSectionUri(profileId: String, sectionName: String) =
        "$toroBaseUrl$PROFILE_BASE/$profileId/attributes/$sectionName".buildUri()

    private fun deleteAttributeBlockUri(profileId: String, sectionName: String, blockIndex: Int) =
        "$toroBaseUrl$PROFILE_BASE/$profileId/attributes/$sectionName/$blockIndex".buildUri()

    companion object {
        // Every endpoint path starts with this prefix after the base URL.
        private const val PROFILE_BASE = "/profile/api/v1"
        private const val UPDATE_IMAGE_PARAMETER_NAME = "image"
    }
}
