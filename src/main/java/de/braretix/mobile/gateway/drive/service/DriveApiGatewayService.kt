/*
 * Wraps a remote drive HTTP API: each public method turns DriveId values into a path under the
 * configured base URL and hands the URI to the generic WebClient helpers from the util package.
 * The top-level suspend extensions run the same request as a reactive pipeline and await its
 * single result. Download and preview methods only build addresses and make no request. The file
 * upload methods send the file as a multipart body and decode the reply into the caller's type.
 */
package de.braretix.mobile.gateway.drive.service

import de.braretix.mobile.gateway.drive.model.local.DriveId
import de.braretix.mobile.gateway.drive.model.local.DriveIdType
import de.braretix.mobile.gateway.drive.model.remote.ApiAddFolderData
import de.braretix.mobile.gateway.drive.model.remote.ApiDocumentDetails
import de.braretix.mobile.gateway.drive.model.remote.ApiFolderDetails
import de.braretix.mobile.gateway.drive.model.remote.ApiShare
import de.braretix.mobile.gateway.drive.model.remote.ApiShares
import de.braretix.mobile.gateway.exception.NotFoundException
import de.braretix.mobile.gateway.util.buildUri
import de.braretix.mobile.gateway.util.delete
import de.braretix.mobile.gateway.util.get
import de.braretix.mobile.gateway.util.getOrNull
import de.braretix.mobile.gateway.util.mapErrorToHttp
import de.braretix.mobile.gateway.util.notNull
import de.braretix.mobile.gateway.util.post

import java.net.URI

import kotlinx.coroutines.reactor.awaitSingleOrNull

import org.springframework.beans.factory.annotation.Value
import org.springframework.core.ParameterizedTypeReference
import org.springframework.http.client.MultipartBodyBuilder
import org.springframework.stereotype.Service
import org.springframework.web.multipart.MultipartFile
import org.springframework.web.reactive.function.client.WebClient

/**
 * Decodes the body through a ParameterizedTypeReference, passes errors through mapErrorToHttp,
 * then awaits at most one element. The possibly null result goes through notNull so that the
 * declared non-null return type holds.
 */
suspend fun WebClient.getDocumentDetails(uri: URI): ApiDocumentDetails {
    return this.get().uri(uri)
        .retrieve()
        .bodyToMono(object : ParameterizedTypeReference<ApiDocumentDetails>() {})
        .mapErrorToHttp()
        .awaitSingleOrNull().notNull()
}
/**
 * Same pipeline as getDocumentDetails, decoding ApiFolderDetails, with the URI used exactly as the
 * caller supplies it.
 */
suspend fun WebClient.getFolderDetails(uri: URI): ApiFolderDetails {
    return this.get().uri(uri)
        .retrieve()
        .bodyToMono(object : ParameterizedTypeReference<ApiFolderDetails>() {})
        .mapErrorToHttp()
        .awaitSingleOrNull().notNull()
}
/**
 * Same pipeline again, decoding a single ApiShare.
 */
suspend fun WebClient.getShare(uri: URI): ApiShare {
    return this.get().uri(uri)
        .retrieve()
        .bodyToMono(object : ParameterizedTypeReference<ApiShare>() {})
        .mapErrorToHttp()
        .awaitSingleOrNull().notNull()
}

/**
 * Every URI builder below starts with driveApiUrl, which is read from the just.drive.api.url
 * property.
 */
@Service
class DriveApiGatewayService(
        @Value("\${just.drive.api.url}") private val driveApiUrl: String,
        private val webClient: WebClient
) {
    /**
     * Share URIs use fullyQualifiedId, while document URIs further down use the plain id.
     */
    fun getShare(shareId: DriveId.Share) = webClient.get<ApiShare>(buildShareUri(shareId.fullyQualifiedId))
    /**
     * Offset and limit are sent as query parameters through the map given to buildUri.
     */
    fun getShares(offset: Int, limit: Int) = webClient.get<ApiShares>(buildSharesUri(offset, limit))

    /**
     * Posts with no body and discards the reply, so both subscription methods return Unit.
     */
    fun subscribeToShare(shareId: DriveId.Share) { webClient.post<Unit>(shareId.buildShareSubscriptionRequestUri()) }
    fun unsubscribeFromShare(shareId: DriveId.Share) { webClient.post<Unit>(shareId.buildShareUnsubscriptionRequestUri()) }

    fun getFolderDetails(folderId: DriveId.DriveDocument, offset: Int, limit: Int) = webClient.get<ApiFolderDetails>(buildFolderDetailsUri(folderId.id, offset, limit))
    /**
     * The body is built from the parent folder and the name by
     * ApiAddFolderData.apiAddFolderDataOf, and the reply is decoded as a String.
     */
    fun addFolder(parentFolderId: DriveId.DriveDocument, folderName: String) = webClient.post<String>(buildAddFolderUri(), ApiAddFolderData.apiAddFolderDataOf(parentFolderId, folderName))
    fun getDocumentDetails(documentId: DriveId.DriveDocument) = webClient.get<ApiDocumentDetails>(buildDocumentDetailsUri(documentId.id))

    fun deleteDocument(documentId: DriveId.DriveDocument) { webClient.delete<Unit>(buildDeleteDocumentUri(documentId.id)) }

    /**
     * These three methods first strip the drive id type from the raw string and then only build an
     * address. The video stream variant returns a String rather than a URI.
     */
    fun getDownloadAttachmentUri(documentId: String) = buildDownloadAttachmentUri(DriveIdType.removeDriveIdType(documentId))
    fun getDownloadAttachmentPreviewUri(documentId: String) = buildDownloadAttachmentPreviewUri(DriveIdType.removeDriveIdType(documentId))
    fun getDownloadAttachmentVideoStreamUrl(documentId: String) = buildDownloadAttachmentVideoStreamUrl(DriveIdType.removeDriveIdType(documentId))
    fun getUnauthorizedAttachmentVideoUrl(documentId: String): String {
        val documentWithoutIdType = DriveIdType.removeDriveIdType(documentId)
        // A token reply such as "abc" in quotes becomes abc after trimming and yields
        // /drive/api/unauthenticated/previewVideoFile/abc. That path is relative and carries no
        // driveApiUrl prefix. A null reply raises NotFoundException, whose message uses the id as
        // passed in, type included.
        return webClient.getOrNull<String>(buildDriveAccessTokenUri(documentWithoutIdType))
                // strip the quotes surrounding the returned token
                ?.trim('"')
                ?.let { accessToken -> "/drive/api/unauthenticated/previewVideoFile/$accessToken" }
                ?: throw NotFoundException("Could not get accessToken for document: $documentId")
    }

    fun uploadTemporaryFiles(file: MultipartFile): DriveId.TempFile {
        val uri = buildTempFileUploadUri()

        val ids = uploadFile<List<DriveId.TempFile>>(uri, file)

        // A reply with more than one id is rejected. An empty list reaches first(), which throws
        // NoSuchElementException.
        if (ids.size > 1) {
            throw IllegalStateException("Received ${ids.size} ids for ${file.originalFilename}")
        }

        return ids.first()
    }

    fun uploadToFolder(folderId: DriveId.DriveDocument, file: MultipartFile): DriveId.DriveDocument {
        val uri = buildFolderUploadUri(folderId)

        return uploadFile<DriveId.DriveDocument>(uri, file)
    }

    fun setVideoTeaser(videoId: DriveId.DriveDocument, file: MultipartFile): DriveId.DriveDocument {
        val uri = buildVideoTeaserUri(videoId)

        // The same single-id check as in uploadTemporaryFiles applies here. An empty list again
        // fails in first().
        val ids = uploadFile<List<DriveId.DriveDocument>>(uri, file)

        if (ids.size > 1) {
            throw IllegalStateException("Received ${ids.size} ids for ${file.originalFilename}")
        }

        return ids.first()
    }

    /**
     * Uses the same URI as setVideoTeaser, but with DELETE, and decodes the reply as a Boolean.
     */
    fun removeVideoTeaser(videoId: DriveId.DriveDocument) = webClient.delete<Boolean>(buildVideoTeaserUri(videoId))

    // Sends the file as multipart part "files"
    private inline fun <reified T> uploadFile(uri: URI, file: MultipartFile): T {
        // Because T is reified, post receives the caller's concrete type, so setVideoTeaser gets a
        // List<DriveId.DriveDocument> decoded.
        val bodyBuilder = MultipartBodyBuilder()
        bodyBuilder.part("files", file.resource)

        return webClient.post<T>(uri, bodyBuilder.build())
    }

    private fun buildShareUri(shareId: String) = buildUri("$driveApiUrl/shares/$shareId/withSubscription")
    private fun buildSharesUri(offset: Int, limit: Int) = buildUri("$driveApiUrl/shares/page", mapOf("offset" to offset, "limit" to limit))
    private fun DriveId.Share.buildShareSubscriptionRequestUri() = buildUri("$driveApiUrl/shares/subscriptions/$fullyQualifiedId/subscribe")
    private fun DriveId.Share.buildShareUnsubscriptionRequestUri() = buildUri("$driveApiUrl/shares/subscriptions/$fullyQualifiedId/unsubscribe")

    private fun buildFolderDetailsUri(folderId: String, offset: Int, limit: Int) = buildUri("$driveApiUrl/documents/folder/$folderId", mapOf("offset" to offset, "limit" to limit))
    private fun buildDocumentDetailsUri(documentId: String) = buildUri("$driveApiUrl/documents/document/$documentId")
    private fun buildDeleteDocumentUri(documentId: String) = buildUri("$driveApiUrl/documents/file/$documentId")
    private fun buildDownloadAttachmentUri(id: String) = buildUri("$driveApiUrl/documents/$id/download")
    private fun buildVideoTeaserUri(id: DriveId.DriveDocument) = buildUri("$driveApiUrl/documents/video/${id.id}/teaser")
    private fun buildDownloadAttachmentPreviewUri(id: String) = buildUri("$driveApiUrl/previews/previewImage/$id/latest")
    /**
     * This is the only builder that returns a plain String instead of going through buildUri.
     */
    private fun buildDownloadAttachmentVideoStreamUrl(id: String) = "$driveApiUrl/previews/embed/$id/latest"
    private fun buildDriveAccessTokenUri(id: String) = buildUri("$driveApiUrl/previews/preview/$id/accessToken")
    private fun buildTempFileUploadUri() = buildUri("$driveApiUrl/tmp/upload")
    private fun buildFolderUploadUri(folderId: DriveId.DriveDocument) = buildUri("$driveApiUrl/documents/${folderId.id}/upload")

    /**
     * The add-folder path is the singular /document, unlike the /documents paths above.
     */
    private fun buildAddFolderUri() = buildUri("$driveApiUrl/document")
}
