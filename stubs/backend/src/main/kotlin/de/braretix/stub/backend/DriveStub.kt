// Stand-in back-end: the drive API (shares, folders, files, previews, temporary uploads).
package de.braretix.stub.backend

import com.fasterxml.jackson.databind.node.TextNode
import org.springframework.http.ContentDisposition
import org.springframework.http.HttpHeaders
import org.springframework.http.HttpStatus
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.DeleteMapping
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController
import org.springframework.web.multipart.MultipartFile
import org.springframework.web.server.ResponseStatusException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

data class DriveShare(val id: String, val name: String, val rootFolderId: String, val subscribed: Boolean)
data class DriveShares(val shares: List<DriveShare>)
data class DriveDocument(
    val id: String,
    val name: String,
    val documentType: String,
    val size: Int?,
    val mimeType: String?,
    val allowedActions: List<String>,
    val parentFolderId: String?,
)
data class DriveDocumentDetails(val document: DriveDocument)
data class DriveDocumentPath(val path: List<DriveDocument>, val rootItem: DriveShare)
data class DriveFolderDetails(val documentPath: DriveDocumentPath, val documents: List<DriveDocument>)
data class AddFolderBody(val parentFolderId: String, val name: String)

@RestController
@RequestMapping("/drive/api")
class DriveStub(private val caller: Caller) {

    private class Share(val id: String, val name: String, val rootFolderId: String)
    private class StoredDocument(val document: DriveDocument, val bytes: ByteArray? = null, var teaserId: String? = null)

    private val shares = listOf(Share("5ea1e001", "Team", "d0c00001"), Share("5ea1e002", "Company", "d0c00010"))
    private val documents = ConcurrentHashMap<String, StoredDocument>()
    private val subscriptions = ConcurrentHashMap<String, Set<String>>()
    private val accessTokens = ConcurrentHashMap<String, String>()
    private val temporaryFiles = ConcurrentHashMap<String, ByteArray>()

    init {
        store(folder("d0c00001", "root", null))
        store(folder("d0c00002", "Reports", "d0c00001"))
        val welcome = "Welcome to the team share.\n".toByteArray()
        store(DriveDocument("d0c00003", "welcome.txt", "FILE", welcome.size, "text/plain", ALL_ACTIONS, "d0c00001"), welcome)
        store(folder("d0c00010", "root", null))
    }

    @GetMapping("/shares/page")
    fun shares(@RequestParam offset: Int, @RequestParam limit: Int) =
        DriveShares(shares.drop(offset).take(limit).map { it.toApi() })

    @GetMapping("/shares/{shareId}/withSubscription")
    fun share(@PathVariable shareId: String) = findShare(shareId).toApi()

    @PostMapping("/shares/subscriptions/{shareId}/subscribe")
    fun subscribe(@PathVariable shareId: String) {
        val share = findShare(shareId)
        subscriptions.merge(caller.profileId(), setOf(share.id)) { old, new -> old + new }
    }

    @PostMapping("/shares/subscriptions/{shareId}/unsubscribe")
    fun unsubscribe(@PathVariable shareId: String) {
        val share = findShare(shareId)
        subscriptions.computeIfPresent(caller.profileId()) { _, ids -> ids - share.id }
    }

    @GetMapping("/documents/folder/{folderId}")
    fun folderDetails(@PathVariable folderId: String, @RequestParam offset: Int, @RequestParam limit: Int): DriveFolderDetails {
        val folder = findDocument(folderId).document
        val path = generateSequence(folder) { it.parentFolderId?.let { parent -> documents[parent]?.document } }.toList().reversed()
        val share = shares.first { it.rootFolderId == path.first().id }
        val children = documents.values.map { it.document }.filter { it.parentFolderId == folder.id }.sortedBy { it.name }
        return DriveFolderDetails(DriveDocumentPath(path, share.toApi()), children.drop(offset).take(limit))
    }

    @GetMapping("/documents/document/{documentId}")
    fun document(@PathVariable documentId: String) = DriveDocumentDetails(findDocument(documentId).document)

    @DeleteMapping("/documents/file/{documentId}")
    fun delete(@PathVariable documentId: String) {
        documents.remove(bareId(documentId)) ?: throw ResponseStatusException(HttpStatus.NOT_FOUND)
    }

    /** Answers the new folder's id as text. */
    @PostMapping("/document", produces = [MediaType.TEXT_PLAIN_VALUE])
    fun addFolder(@RequestBody body: AddFolderBody): String {
        findDocument(body.parentFolderId)
        return store(folder(newId(), body.name, bareId(body.parentFolderId))).id
    }

    /** Answers the new file's id as a JSON string. */
    @PostMapping("/documents/{folderId}/upload")
    fun upload(@PathVariable folderId: String, @RequestParam("files") files: List<MultipartFile>): TextNode =
        TextNode(file(files.single(), findDocument(folderId).document.id).id)

    @GetMapping("/documents/{documentId}/download")
    fun download(@PathVariable documentId: String): ResponseEntity<ByteArray> = bytesOf(findDocument(documentId))

    @GetMapping("/previews/previewImage/{documentId}/latest")
    fun previewImage(@PathVariable documentId: String): ResponseEntity<ByteArray> = bytesOf(findDocument(documentId))

    @GetMapping("/previews/embed/{documentId}/latest")
    fun embed(@PathVariable documentId: String): ResponseEntity<ByteArray> = bytesOf(findDocument(documentId))

    /** A token for the unauthenticated preview, as a JSON string; a folder has none. */
    @GetMapping("/previews/preview/{documentId}/accessToken")
    fun accessToken(@PathVariable documentId: String): ResponseEntity<TextNode> {
        val stored = findDocument(documentId)
        if (stored.bytes == null) {
            return ResponseEntity.ok().build()
        }
        val token = newId()
        accessTokens[token] = stored.document.id
        return ResponseEntity.ok(TextNode(token))
    }

    @GetMapping("/unauthenticated/previewVideoFile/{token}")
    fun previewVideoFile(@PathVariable token: String): ResponseEntity<ByteArray> =
        bytesOf(findDocument(accessTokens[token] ?: throw ResponseStatusException(HttpStatus.NOT_FOUND)))

    @PostMapping("/documents/video/{documentId}/teaser")
    fun setTeaser(@PathVariable documentId: String, @RequestParam("files") files: List<MultipartFile>): List<String> {
        val video = findDocument(documentId)
        video.teaserId = file(files.single(), null).id
        return listOf(video.teaserId!!)
    }

    /** True when there was a teaser to remove. */
    @DeleteMapping("/documents/video/{documentId}/teaser")
    fun removeTeaser(@PathVariable documentId: String): Boolean {
        val video = findDocument(documentId)
        val teaserId = video.teaserId ?: return false
        documents.remove(teaserId)
        video.teaserId = null
        return true
    }

    @PostMapping("/tmp/upload")
    fun temporaryUpload(@RequestParam("files") files: List<MultipartFile>): List<String> =
        files.map { file -> newId().also { temporaryFiles[it] = file.bytes } }

    private fun Share.toApi() = DriveShare(id, name, rootFolderId, id in subscriptions[caller.profileId()].orEmpty())

    private fun findShare(shareId: String) = shares.find { it.id == bareId(shareId) } ?: throw ResponseStatusException(HttpStatus.NOT_FOUND)

    private fun findDocument(documentId: String) = documents[bareId(documentId)] ?: throw ResponseStatusException(HttpStatus.NOT_FOUND)

    private fun bytesOf(stored: StoredDocument): ResponseEntity<ByteArray> {
        val bytes = stored.bytes ?: throw ResponseStatusException(HttpStatus.NOT_FOUND)
        return ResponseEntity.ok()
            .contentType(MediaType.parseMediaType(stored.document.mimeType ?: MediaType.APPLICATION_OCTET_STREAM_VALUE))
            .header(HttpHeaders.CONTENT_DISPOSITION, ContentDisposition.attachment().filename(stored.document.name).build().toString())
            .body(bytes)
    }

    private fun store(document: DriveDocument, bytes: ByteArray? = null): DriveDocument {
        documents[document.id] = StoredDocument(document, bytes)
        return document
    }

    private fun file(file: MultipartFile, parentFolderId: String?): DriveDocument =
        store(DriveDocument(newId(), file.originalFilename ?: "file", "FILE", file.size.toInt(), file.contentType, ALL_ACTIONS, parentFolderId), file.bytes)

    companion object {
        private val ALL_ACTIONS = listOf("DOCUMENT_READ", "DOCUMENT_WRITE", "DOCUMENT_DELETE", "DOCUMENT_DOWNLOAD")

        /** Ids may come with their type prefix ("SHARE,x", "DRIVE_DOCUMENT,x"). */
        private fun bareId(id: String) = id.substringAfter(",")

        private fun newId() = UUID.randomUUID().toString()

        private fun folder(id: String, name: String, parentFolderId: String?) =
            DriveDocument(id, name, "FOLDER", null, null, ALL_ACTIONS, parentFolderId)
    }
}
