package de.braretix.mobile.gateway.drive.model.remote

/**
 * A folder's path and the requested page of its documents.
 */
data class ApiFolderDetails(val documentPath: ApiDocumentPath, val documents: List<ApiDocument>)
