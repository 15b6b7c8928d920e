package de.braretix.mobile.gateway.drive.model.local

/**
 * The name of a folder to create.
 */
data class AddFolderData(val name: String)
