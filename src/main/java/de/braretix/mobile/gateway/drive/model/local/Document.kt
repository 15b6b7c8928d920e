/*
 * Turns remote API documents into local Document values. The public extensions for lists and for
 * details objects both hand each item to the private per-item converter. That converter wraps the
 * id, reads write and delete rights from the allowed actions and builds a URL with one of the two
 * caller-supplied functions.
 */
package de.braretix.mobile.gateway.drive.model.local

import de.braretix.mobile.gateway.drive.model.local.DriveId.DriveDocument
import de.braretix.mobile.gateway.drive.model.remote.ApiDocument
import de.braretix.mobile.gateway.drive.model.remote.ApiDocumentDetails

data class Document(
    val id: DriveDocument,
    val name: String,
    val type: DocumentType,
    val size: Int?,
    val mimeType: String?,
    val mayWrite: Boolean,
    val mayDelete: Boolean,
    val url: String
) {
    companion object {

        private fun ApiDocument.isFolder() = this.documentType == DocumentType.FOLDER

        fun List<ApiDocument>.toDocuments(
            getFolderUrl: (itemId: String) -> String,
            getFileUrl: (parentFolderId: String, documentId: String) -> String
        ): List<Document> = this.map { it.toDocument(getFolderUrl, getFileUrl) }

        fun ApiDocumentDetails.toDocument(
            getFolderUrl: (folderId: String) -> String,
            getFileUrl: (parentFolderId: String, documentId: String) -> String
        ): Document =
            this.document.toDocument(getFolderUrl, getFileUrl)

        private fun ApiDocument.toDocument(
            getFolderUrl: (folderId: String) -> String,
            getFileUrl: (parentFolderId: String, documentId: String) -> String
        ): Document {
            // Throws IllegalArgumentException when the id carries a prefix of another DriveIdType.
            val documentId = DriveDocument(this.id)
            val mayWrite = this.allowedActions.contains(DocumentActions.DOCUMENT_WRITE)
            val mayDelete = this.allowedActions.contains(DocumentActions.DOCUMENT_DELETE)
            // Folders build their URL from their own id. Other items use the parent folder id plus
            // their own id, and a missing parent id is passed on as an empty string.
            val url = if (isFolder()) getFolderUrl(this.id) else getFileUrl(this.parentFolderId ?: "", this.id)
            return Document(documentId, name, this.documentType, this.size, this.mimeType, mayWrite, mayDelete, url)
        }


    }
}
