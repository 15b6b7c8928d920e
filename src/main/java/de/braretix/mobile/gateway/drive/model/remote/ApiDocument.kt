package de.braretix.mobile.gateway.drive.model.remote

import de.braretix.mobile.gateway.drive.model.local.DocumentActions
import de.braretix.mobile.gateway.drive.model.local.DocumentType

/**
 * A file or folder as the drive API sends it; parentFolderId is null for a share's root folder.
 */
data class ApiDocument(
    val id: String,
    val name: String,
    val documentType: DocumentType,
    val size: Int?,
    val mimeType: String?,
    val allowedActions: List<DocumentActions>,
    val parentFolderId: String?,
)
