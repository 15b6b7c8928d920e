package de.braretix.mobile.gateway.drive.model.local

import de.braretix.mobile.gateway.drive.model.local.DriveId.DriveDocument
import de.braretix.mobile.gateway.drive.model.remote.ApiFolderDetails

data class Folder(val id: DriveDocument, val name: String, val mayWrite: Boolean, val url: String) {
    companion object {
        fun folderOf(apiFolderDetails: ApiFolderDetails, getUrl: (itemId: String) -> String): Folder {
            val apiDocuments = apiFolderDetails.documentPath.path
            // An empty path means the folder cannot be resolved, so this fails instead of building
            // a Folder.
            val folder = apiDocuments.lastOrNull()
                ?: throw RuntimeException("Unable to load folder with root: ${apiFolderDetails.documentPath.rootItem}")
            // A single element means the folder is the root item itself, e.g. a path of length 1
            // gives the root item's name.
            val hasParent = apiDocuments.size > 1
            // If we have a parent, we are using our own name.
            // If the folder is a root share we use a different name
            val folderName = if (hasParent) folder.name else apiFolderDetails.documentPath.rootItem.name
            return Folder(
                DriveDocument(folder.id),
                folderName,
                folder.allowedActions.contains(DocumentActions.DOCUMENT_WRITE),
                getUrl(folder.id)
            )
        }
    }
}
