/*
 * Forwards drive calls to DriveApiGatewayService. On the read paths it maps remote shares, folders
 * and documents into local models and hands UrlService's folder and file URL builders in as
 * function references, so each mapped item carries its link. Subscribe and unsubscribe write first
 * and then read the share back. The remaining methods pass their arguments through and return the
 * gateway's result.
 */
package de.braretix.mobile.gateway.drive.service

import de.braretix.mobile.gateway.common.service.UrlService
import de.braretix.mobile.gateway.drive.model.local.AddFolderData
import de.braretix.mobile.gateway.drive.model.local.Document
import de.braretix.mobile.gateway.drive.model.local.Document.Companion.toDocument
import de.braretix.mobile.gateway.drive.model.local.Document.Companion.toDocuments
import de.braretix.mobile.gateway.drive.model.local.DriveId
import de.braretix.mobile.gateway.drive.model.local.Folder
import de.braretix.mobile.gateway.drive.model.local.FolderDetails
import de.braretix.mobile.gateway.drive.model.local.Share
import de.braretix.mobile.gateway.drive.model.local.Share.Companion.toShare
import org.springframework.stereotype.Service
import org.springframework.web.multipart.MultipartFile

/**
 * Maps the drive API's answers into the app's models, with desktop links from UrlService.
 */
@Service
class DriveService(
    private val driveApiGatewayService: DriveApiGatewayService,
    private val urlService: UrlService,
) {

    /**
     * offset and limit go to the gateway unchanged; each share's url is built from its root folder
     * id.
     */
    fun getShares(offset: Int, limit: Int): List<Share> =
        driveApiGatewayService.getShares(offset, limit).shares.map { it.toShare(urlService::getDriveFolderUrl) }

    fun getShare(shareId: DriveId.Share): Share =
        driveApiGatewayService.getShare(shareId).toShare(urlService::getDriveFolderUrl)

    /**
     * Returns the share as it is after the change.
     */
    fun subscribeToShare(shareId: DriveId.Share): Share {
        driveApiGatewayService.subscribeToShare(shareId)
        // The share is read back in a second gateway call, so subscribed reflects the drive API.
        // If this read fails, the subscription already stands but the method throws.
        return getShare(shareId)
    }

    /**
     * Same write-then-read order as subscribeToShare.
     */
    fun unsubscribeFromShare(shareId: DriveId.Share): Share {
        driveApiGatewayService.unsubscribeFromShare(shareId)
        return getShare(shareId)
    }

    fun getFolderDetails(folderId: DriveId.DriveDocument, offset: Int, limit: Int): FolderDetails {
        val folderDetails = driveApiGatewayService.getFolderDetails(folderId, offset, limit)
        // The folder is built from the path part of the single gateway answer and the documents
        // from its page. Documents get both URL builders because each may be a folder or a file.
        return FolderDetails(
            Folder.folderOf(folderDetails, urlService::getDriveFolderUrl),
            folderDetails.documents.toDocuments(urlService::getDriveFolderUrl, urlService::getDriveFileUrl)
        )
    }

    /**
     * Only the name is taken from AddFolderData, and the result stays a raw String, while
     * uploadToFolder returns a DriveDocument.
     */
    fun addFolder(parentFolderId: DriveId.DriveDocument, addFolderData: AddFolderData): String =
        driveApiGatewayService.addFolder(parentFolderId, addFolderData.name)

    fun uploadToFolder(folderId: DriveId.DriveDocument, file: MultipartFile): DriveId.DriveDocument =
        driveApiGatewayService.uploadToFolder(folderId, file)

    fun getDocument(documentId: DriveId.DriveDocument): Document =
        driveApiGatewayService.getDocumentDetails(documentId).toDocument(urlService::getDriveFolderUrl, urlService::getDriveFileUrl)

    fun deleteDocument(documentId: DriveId.DriveDocument) = driveApiGatewayService.deleteDocument(documentId)

    fun getDownloadAttachmentUri(documentId: String) = driveApiGatewayService.getDownloadAttachmentUri(documentId)

    fun getDownloadAttachmentPreviewUri(documentId: String) = driveApiGatewayService.getDownloadAttachmentPreviewUri(documentId)

    fun getDownloadAttachmentVideoStreamUrl(documentId: String) = driveApiGatewayService.getDownloadAttachmentVideoStreamUrl(documentId)

    fun getUnauthorizedAttachmentVideoUrl(documentId: String) = driveApiGatewayService.getUnauthorizedAttachmentVideoUrl(documentId)

    fun setVideoTeaser(videoId: DriveId.DriveDocument, file: MultipartFile) = driveApiGatewayService.setVideoTeaser(videoId, file)

    fun removeVideoTeaser(videoId: DriveId.DriveDocument) = driveApiGatewayService.removeVideoTeaser(videoId)

    fun uploadTemporaryFile(file: MultipartFile) = driveApiGatewayService.uploadTemporaryFiles(file)
}
