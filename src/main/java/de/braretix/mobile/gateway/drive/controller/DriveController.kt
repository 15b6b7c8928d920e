/*
 * Exposes a `/drive` REST API for shares, folders, documents, attachments and temporary files, and
 * hands each request to `DriveService`. Path variables typed as `DriveId` wrappers are built from
 * raw text by editors that `initBinder` registers. Most handlers return the service result
 * directly as the response body. Attachment downloads instead get a URI from the service and fetch
 * it through `WebClient`, copying the incoming request headers onto that call. The video stream
 * endpoint answers with a redirect rather than proxying the content.
 */
package de.braretix.mobile.gateway.drive.controller

import de.braretix.mobile.gateway.drive.model.local.AddFolderData
import de.braretix.mobile.gateway.drive.model.local.Document
import de.braretix.mobile.gateway.drive.model.local.DriveId
import de.braretix.mobile.gateway.drive.model.local.FolderDetails
import de.braretix.mobile.gateway.drive.model.local.Share
import de.braretix.mobile.gateway.drive.service.DriveService
import de.braretix.mobile.gateway.util.redirectOnSameHostTo
import de.braretix.mobile.gateway.util.addHeaders
import de.braretix.mobile.gateway.util.exchangeToResponse
import de.braretix.mobile.gateway.util.getHeaders
import jakarta.servlet.http.HttpServletRequest
import jakarta.servlet.http.HttpServletResponse
import java.beans.PropertyEditorSupport
import java.net.URI
import org.springframework.core.io.Resource
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.WebDataBinder
import org.springframework.web.bind.annotation.DeleteMapping
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.InitBinder
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController
import org.springframework.web.multipart.MultipartFile
import org.springframework.web.reactive.function.client.WebClient

@RestController
@RequestMapping("/drive")
class DriveController(
  private val driveService: DriveService,
  private val webClient: WebClient,
) {

  /**
   * Lets Spring turn the text of path variables and query parameters into the three `DriveId`
   * types used by the handlers below; without these editors those parameters could not be bound.
   */
  @InitBinder
  fun initBinder(binder: WebDataBinder) {
    // register Editors for IDs to get mapped from queries and path params
    binder.registerCustomEditor(DriveId.Share::class.java, object : PropertyEditorSupport() {
      override fun setAsText(text: String?) {
        // Null text leaves the value null instead of wrapping it, so a missing value does not
        // produce an empty ID.
        value = text?.let { DriveId.Share(it) }
      }

      // Renders the bound ID as its `fullyQualifiedId`; the cast assumes the value was set as a
      // `DriveId.Share`.
      override fun getAsText(): String = (value as DriveId.Share).fullyQualifiedId
    })
    binder.registerCustomEditor(DriveId.DriveDocument::class.java, object : PropertyEditorSupport() {
      override fun setAsText(text: String?) {
        value = text?.let { DriveId.DriveDocument(it) }
      }

      override fun getAsText(): String = (value as DriveId.DriveDocument).fullyQualifiedId
    })
    binder.registerCustomEditor(DriveId.TempFile::class.java, object : PropertyEditorSupport() {
      override fun setAsText(text: String?) {
        value = text?.let { DriveId.TempFile(it) }
      }

      override fun getAsText(): String = (value as DriveId.TempFile).fullyQualifiedId
    })
  }

  /**
   * `offset` and `limit` default to 0 and 20 and reach the service unchecked, so negative or very
   * large values are passed through.
   */
  @GetMapping("/shares")
  fun getShares(
    @RequestParam("offset", defaultValue = "0") offset: Int,
    @RequestParam("limit", defaultValue = "20") limit: Int
  ): List<Share> {
    return driveService.getShares(offset, limit)
  }

  @GetMapping("/shares/{shareId}")
  fun getShare(
    @PathVariable("shareId") shareId: DriveId.Share
  ): Share = driveService.getShare(shareId)

  @PostMapping("/shares/{shareId}/subscribe")
  fun subscribeToShare(
    @PathVariable("shareId") shareId: DriveId.Share
  ): Share? = driveService.subscribeToShare(shareId)

  @PostMapping("/shares/{shareId}/unsubscribe")
  fun unsubscribeFromShare(
    @PathVariable("shareId") shareId: DriveId.Share
  ): Share? = driveService.unsubscribeFromShare(shareId)

  /**
   * The default page size for folder contents is 100, unlike the 20 used for shares.
   */
  @GetMapping("/folders/{folderId}")
  fun getFolderDetails(
    @PathVariable("folderId") folderId: DriveId.DriveDocument,
    @RequestParam("offset", defaultValue = "0") offset: Int,
    @RequestParam("limit", defaultValue = "100") limit: Int,
  ): FolderDetails = driveService.getFolderDetails(folderId, offset, limit)

  /**
   * Takes the multipart field `file` and returns the `DriveDocument` ID the service produces for
   * the upload.
   */
  @PostMapping("/folders/{folderId}/upload")
  fun uploadToFolder(
    @PathVariable("folderId") folderId: DriveId.DriveDocument,
    @RequestParam("file") file: MultipartFile,
  ): DriveId.DriveDocument = driveService.uploadToFolder(folderId, file)

  /**
   * Uses the same path shape as `getFolderDetails` but with POST and a JSON body, and returns
   * whatever `String` the service gives for the new folder.
   */
  @PostMapping("/folders/{parentFolderId}")
  fun addFolder(
    @PathVariable("parentFolderId") parentFolderId: DriveId.DriveDocument,
    @RequestBody addFolderData: AddFolderData
  ): String = driveService.addFolder(parentFolderId, addFolderData)

  @GetMapping("/documents/{documentId}")
  fun getDocument(
    @PathVariable("documentId") documentId: DriveId.DriveDocument
  ): Document = driveService.getDocument(documentId)

  @DeleteMapping("/documents/{documentId}")
  fun deleteDocument(
    @PathVariable("documentId") documentId: DriveId.DriveDocument
  ): Unit = driveService.deleteDocument(documentId)

  /**
   * `documentId` stays a plain `String`, so no registered editor applies; the content goes
   * straight into the servlet response instead of a returned body.
   */
  @GetMapping("/attachment/{documentId}")
  fun downloadAttachment(
    @PathVariable("documentId") documentId: String,
    request: HttpServletRequest,
    response: HttpServletResponse
  ) = download(driveService.getDownloadAttachmentUri(documentId), request, response)

  @GetMapping("/attachment/{documentId}/preview")
  fun downloadAttachmentPreview(
    @PathVariable("documentId") documentId: String,
    request: HttpServletRequest,
    response: HttpServletResponse
  ) = download(driveService.getDownloadAttachmentPreviewUri(documentId), request, response)

  /**
   * Sends a redirect to the service-provided URL built by `redirectOnSameHostTo`, so the client
   * fetches the video itself and this controller never streams it.
   */
  @GetMapping("/attachment/{documentId}/video")
  fun downloadAttachmentVideoStream(
    @PathVariable("documentId") documentId: String
  ): ResponseEntity<Resource> = redirectOnSameHostTo(driveService.getDownloadAttachmentVideoStreamUrl(documentId))

  /**
   * Returns the service's URL as a plain string rather than redirecting, leaving the client to
   * request it.
   */
  @GetMapping("/attachment/{documentId}/video/url")
  fun getUnauthorizedAttachmentVideoUrl(
    @PathVariable("documentId") documentId: String,
  ): String = driveService.getUnauthorizedAttachmentVideoUrl(documentId)

  @PostMapping("/attachment/{documentId}/video/teaser")
  fun setVideoTeaser(
    @PathVariable("documentId") documentId: DriveId.DriveDocument,
    @RequestParam("file") file: MultipartFile,
  ): DriveId.DriveDocument = driveService.setVideoTeaser(documentId, file)
  /**
   * The `Boolean` from the service is returned unchanged as the response body.
   */
  @DeleteMapping("/attachment/{documentId}/video/teaser")
  fun removeVideoTeaser(
    @PathVariable("documentId") documentId: DriveId.DriveDocument,
  ): Boolean = driveService.removeVideoTeaser(documentId)

  /**
   * Declares JSON output so the returned `TempFile` ID is serialized as JSON.
   */
  @PostMapping("/tmp/upload", produces = [MediaType.APPLICATION_JSON_VALUE])
  fun uploadTemporaryFile(
    @RequestParam("file") file: MultipartFile,
  ): DriveId.TempFile = driveService.uploadTemporaryFile(file)

  /**
   * Builds only the GET request for the upstream URI; headers and response copying happen in
   * `copyHeadersAndDownload`.
   */
  private fun download(uri: URI, request: HttpServletRequest, response: HttpServletResponse) {
    val spec = webClient.get()
      .uri(uri)
    copyHeadersAndDownload(spec, request, response)
  }

  companion object {
    private fun copyHeadersAndDownload(
      spec: WebClient.RequestHeadersSpec<*>,
      request: HttpServletRequest,
      response: HttpServletResponse
    ) {
      // Adds the incoming request's headers to the outgoing call and passes the servlet response
      // to `exchangeToResponse`. `blockLast` then waits for the returned Flux to finish, so the
      // handler does not return before that stream completes.
      spec.addHeaders(request.getHeaders())
        .exchangeToResponse(response)
        .blockLast()
    }
  }
}
