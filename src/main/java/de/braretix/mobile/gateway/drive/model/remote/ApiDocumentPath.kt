package de.braretix.mobile.gateway.drive.model.remote

/**
 * The folders from the share's root folder down to a folder, and the share they are in.
 */
data class ApiDocumentPath(val path: List<ApiDocument>, val rootItem: ApiShare)
