package de.braretix.mobile.gateway.drive.model.local

import de.braretix.mobile.gateway.drive.model.remote.ApiShare

/**
 * A share; rootFolderId opens its documents, url links to it on the desktop.
 */
data class Share(
    val id: DriveId.Share,
    val name: String,
    val rootFolderId: DriveId.DriveDocument,
    val subscribed: Boolean,
    val url: String,
) {
    companion object {
        /**
         * Wraps the plain ids in their DriveId types; url is the desktop link built from the root
         * folder's id.
         */
        fun ApiShare.toShare(getFolderUrl: (folderId: String) -> String): Share {
            val rootFolder = DriveId.DriveDocument(rootFolderId)
            return Share(DriveId.Share(id), name, rootFolder, subscribed, getFolderUrl(rootFolder.id))
        }
    }
}
