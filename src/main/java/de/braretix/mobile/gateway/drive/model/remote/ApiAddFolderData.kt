/*
 * Holds the parent folder id as a raw string plus the new folder's name.
 */
package de.braretix.mobile.gateway.drive.model.remote

import de.braretix.mobile.gateway.drive.model.local.DriveId

data class ApiAddFolderData(val parentFolderId: String, val name: String) {
    companion object {
        /**
         * Unwraps the DriveDocument to its id string.
         */
        fun apiAddFolderDataOf(parentFolderId: DriveId.DriveDocument, name: String) = ApiAddFolderData(parentFolderId.id, name)
    }
}
