/*
 * Builds absolute links to the desktop web pages and drive API endpoints by appending fixed paths
 * to the configured system domain prefix. Page links go through a hash-routed base (the prefix,
 * then TORO_RESOURCE_URL, then the app segment), so everything after '#' is a client-side route.
 * Preview and download links use the drive API path without a hash. All bases are computed once at
 * construction, and every getter only appends the given ID.
 */
package de.braretix.mobile.gateway.common.service

import de.braretix.mobile.gateway.common.model.IdType
import org.springframework.beans.factory.annotation.Value
import org.springframework.stereotype.Service

@Service
class UrlService(
    @Value("\${just.common.system.domainprefix}") systemDomainPrefix: String
) {

    /**
     * Each appended path starts with a slash, so the prefix is joined as is; with prefix P this
     * gives P/toro/resource/html#/drive.
     */
    private val driveBaseUrl = systemDomainPrefix + "$TORO_RESOURCE_URL/drive"
    private val newsBaseUrl = systemDomainPrefix + "$TORO_RESOURCE_URL/news"
    private val peopleBaseUrl = systemDomainPrefix + "$TORO_RESOURCE_URL/people"
    private val wikiBaseUrl = systemDomainPrefix + "$TORO_RESOURCE_URL/wiki"
    private val driveApiUrl = "$systemDomainPrefix/drive/api"

    fun getDriveFolderUrl(folderId: String): String {
        return "$driveBaseUrl/folder/$folderId"
    }

    fun getDriveFileUrl(folderId: String, fileId: String): String {
        // A file has no page of its own: the link opens its folder and passes the file as
        // previewDocumentId inside the hash route.
        return "$driveBaseUrl/folder/$folderId?previewDocumentId=$fileId"
    }

    fun getNewsPostUrl(postId: String): String {
        return "$newsBaseUrl/posts/$postId"
    }

    fun getNewsChannelUrl(channelId: String): String {
        return "$newsBaseUrl/channel/$channelId"
    }

    fun getPeopleProfileUrl(profileId: String): String {
        // The profile ID goes through IdType.stripIdType with PROFILE before it is placed in the
        // path, unlike the other IDs here.
        return "$peopleBaseUrl/profile/${IdType.stripIdType(profileId, IdType.PROFILE)}"
    }

    fun getPeopleGroupUrl(groupId: String): String {
        return "$peopleBaseUrl/groups/$groupId"
    }

    fun getWikiUrl(wikiId: String): String {
        return "$wikiBaseUrl/wikis/$wikiId"
    }

    fun getWikiChapterUrl(wikiChapterId: String): String {
        return "$wikiBaseUrl/chapters/$wikiChapterId"
    }

    fun getWikiArticleUrl(wikiArticleId: String): String {
        return "$wikiBaseUrl/articles/$wikiArticleId"
    }

    fun getImageUrl(imageId: String): String {
        return "$driveApiUrl/previews/previewImage/$imageId/latest"
    }

    fun getFileUrl(fileId: String): String {
        return "$driveApiUrl/documents/$fileId/download"
    }

    companion object {
        private const val TORO_RESOURCE_URL = "/toro/resource/html#"
    }
}
