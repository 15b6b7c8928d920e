package de.braretix.mobile.gateway.drive.model.remote

/**
 * A share with its root folder and whether the current user subscribed to it.
 */
data class ApiShare(val id: String, val name: String, val rootFolderId: String, val subscribed: Boolean)
