/*
 * Action names an item may allow; Document and Folder check DOCUMENT_WRITE.
 */
package de.braretix.mobile.gateway.drive.model.local

enum class DocumentActions {
    SHARE_MANAGE    ,
    DOCUMENT_READ   ,
    DOCUMENT_WRITE  ,
    DOCUMENT_DELETE ,
    DOCUMENT_DOWNLOAD,
    DOCUMENT_READ_PRIVATE
}
