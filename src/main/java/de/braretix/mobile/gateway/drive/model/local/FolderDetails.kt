/*
 * A folder and its documents, as DriveService.getFolderDetails builds them.
 */
package de.braretix.mobile.gateway.drive.model.local

data class FolderDetails(val folder: Folder, val documents: List<Document>)
