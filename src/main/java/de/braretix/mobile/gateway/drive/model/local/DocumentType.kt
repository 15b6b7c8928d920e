/*
 * Folder or file; ApiDocument carries it as documentType.
 */
package de.braretix.mobile.gateway.drive.model.local

enum class DocumentType {
    FOLDER,
    FILE
}
