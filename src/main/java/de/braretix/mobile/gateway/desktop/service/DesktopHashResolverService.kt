/*
 * Maps a desktop deep-link hash such as #/drive/file/<id> to a ResolvedDesktopHash by trying one
 * regex-backed resolver per app area in a fixed order. A resolver returns null when its pattern
 * does not match, so the elvis chain moves on. Once it matches, it returns a result, which may be
 * Unsupported and then ends the chain. News, people and wiki IDs are tagged or checked with IdType
 * helpers before they are wrapped. A hash that no resolver claims becomes Unsupported.
 */
package de.braretix.mobile.gateway.desktop.service

import de.braretix.mobile.gateway.common.model.IdType.Companion.asNewsChannelId
import de.braretix.mobile.gateway.common.model.IdType.Companion.asNewsPostId
import de.braretix.mobile.gateway.common.model.IdType.Companion.asProfileId
import de.braretix.mobile.gateway.common.model.IdType.Companion.asUserGroupId
import de.braretix.mobile.gateway.common.model.IdType.Companion.hasIdType
import de.braretix.mobile.gateway.common.model.IdType.WIKI
import de.braretix.mobile.gateway.common.model.IdType.WIKI_ARTICLE
import de.braretix.mobile.gateway.common.model.IdType.WIKI_CHAPTER
import de.braretix.mobile.gateway.desktop.model.ResolvedDesktopHash
import org.springframework.stereotype.Service

@Service
class DesktopHashResolverService {

    /**
     * Resolves the Toro desktop deeplink hash to a server hash object
     *
     * @param desktopHash TORO desktop hash (e.g. #/drive/file/uuid)
     */
    fun resolveDesktopHash(desktopHash: String): ResolvedDesktopHash {
        // Preview comes first because its pattern matches anywhere in the string:
        // #/drive/folder/a?previewDocumentId=b must give File(b), not Folder(a).
        return resolveDrivePreviewHash(desktopHash)
               ?: resolveHomescreenHash(desktopHash)
               ?: resolveDriveHash(desktopHash)
               ?: resolveNewsHash(desktopHash)
               ?: resolveWikiHash(desktopHash)
               ?: resolvePeopleHash(desktopHash)
               ?: resolveChatHash(desktopHash)
               ?: ResolvedDesktopHash.Unsupported
    }

    private fun resolveDrivePreviewHash(desktopHash: String): ResolvedDesktopHash? {
        val match = DRIVE_PREVIEW_URL.find(desktopHash)
        if (match != null) {
            val (fileId) = match.destructured
            // previewDocumentId with no value returns null, so the later resolvers still get the
            // hash.
            return if (fileId.isNotEmpty()) ResolvedDesktopHash.File(fileId) else null
        }

        return null
    }

    private fun resolveHomescreenHash(desktopHash: String): ResolvedDesktopHash? {
        val match = HOMESCREEN_URL.find(desktopHash)
        if (match != null) {
            val (param) = match.destructured

            // \?* allows zero or more '?', so #/homescreen yields param "" and gives Start, while
            // #/homescreen?notification gives NotificationCenter.
            return if (param == "notification") ResolvedDesktopHash.NotificationCenter else ResolvedDesktopHash.Start
        }

        return null
    }

    private fun resolveDriveHash(desktopHash: String): ResolvedDesktopHash? {
        val match = DRIVE_URL.find(desktopHash)
        if (match != null) {
            val (objectType, id) = match.destructured

            return when {
                // Unmatched optional groups destructure to "", so #/drive or #/drive/shares
                // reaches the else branch and gives Shares.
                objectType == "file" && id.isNotEmpty() -> ResolvedDesktopHash.File(id)
                objectType == "folder" && id.isNotEmpty() -> ResolvedDesktopHash.Folder(id)
                else -> ResolvedDesktopHash.Shares
            }
        }

        return null
    }

    private fun resolveNewsHash(desktopHash: String): ResolvedDesktopHash? {
        val match = NEWS_URL.find(desktopHash)
        if (match != null) {
            val (objectType, id) = match.destructured

            if (objectType == "feed") {
                return ResolvedDesktopHash.NewsFeed
            }

            if (objectType == "events") {
                return ResolvedDesktopHash.NewsEvents
            }

            if (objectType == "channels") {
                return ResolvedDesktopHash.NewsChannels
            }

            if (objectType == "channel" && id.isNotEmpty()) {
                return ResolvedDesktopHash.NewsChannel(id.asNewsChannelId())
            }

            if (objectType == "posts" && id.isNotEmpty()) {
                // The ID group stops at '#' or '%', so in #/news/posts/abc#comments the ID is
                // "abc" and the suffix selects the comments view.
                return if (desktopHash.hasComments()) {
                    ResolvedDesktopHash.NewsPostComments(id.asNewsPostId())
                } else {
                    ResolvedDesktopHash.NewsPost(id.asNewsPostId())
                }

            }

            // Examples are #/news/channel or #/news/posts with no ID; returning non-null here
            // stops the chain.
            return ResolvedDesktopHash.Unsupported
        }

        return null
    }

    private fun resolveWikiHash(desktopHash: String): ResolvedDesktopHash? {
        val match = WIKI_URL.find(desktopHash)
        if (match != null) {
            val (objectType, id, heading) = match.destructured

            return when {
                // A bare #/wiki, or #/wiki/X with no kind segment, gives the wiki list before the
                // ID is looked at.
                objectType.isEmpty() -> ResolvedDesktopHash.Wikis
                objectType == "subscriptions" -> ResolvedDesktopHash.WikiSubscriptions
                id.isEmpty() -> ResolvedDesktopHash.Wikis
                // The path segment is not checked: the ID's own IdType decides between wiki,
                // article and chapter.
                id.hasIdType(WIKI) -> ResolvedDesktopHash.Wiki(id)
                id.hasIdType(WIKI_ARTICLE) -> ResolvedDesktopHash.WikiArticle(id, heading.findHeadingId())
                id.hasIdType(WIKI_CHAPTER) -> ResolvedDesktopHash.WikiChapter(id)
                else -> ResolvedDesktopHash.Unsupported
            }
        }

        return null
    }

    private fun resolvePeopleHash(desktopHash: String): ResolvedDesktopHash? {
        val match = PEOPLE_URL.find(desktopHash)
        if (match != null) {
            val (objectType, id) = match.destructured

            return when {
                // #/people/profile with no ID matches no branch and gives Unsupported.
                objectType == "profile" && id.isNotEmpty() -> ResolvedDesktopHash.Profile(id.asProfileId())
                // For #/people/groups/ the '/?' takes the slash and the ID is empty, so this gives
                // the group list.
                objectType == "groups" && id.isEmpty() -> ResolvedDesktopHash.PeopleGroups
                objectType == "groups" && id.isNotEmpty() -> ResolvedDesktopHash.UserGroup(id.asUserGroupId())
                objectType == "users" -> ResolvedDesktopHash.PeopleUsers
                objectType == "birthday-list" -> ResolvedDesktopHash.PeopleBirthdays
                else -> ResolvedDesktopHash.Unsupported
            }
        }

        return null
    }

    private fun resolveChatHash(desktopHash: String): ResolvedDesktopHash? {
        val match = CHAT_URL.find(desktopHash)
        if (match != null) {
            val (conversation) = match.destructured

            // #/chat gives Unsupported, and #/chat/abc gives Chat("abc").
            return if (conversation.isNotEmpty()) ResolvedDesktopHash.Chat(conversation) else ResolvedDesktopHash.Unsupported
        }

        return null
    }

    companion object {
        private val DRIVE_URL = Regex("""^#?/drive(?:/(file|folder)/([0-9A-Fa-f-]*))?""")
        /**
         * This pattern is unanchored and matches the parameter after either '?' or '&'; only hex
         * digits and dashes are captured.
         */
        private val DRIVE_PREVIEW_URL = Regex(""".*[?&]previewDocumentId=([0-9A-Fa-f-]*).*""")
        private val HOMESCREEN_URL = Regex("""^#?/homescreen\?*(.*)""")
        private val NEWS_URL = Regex("""^#?/news/(feed|channels|channel|posts|events)/?([^/#%]*)?/?.*""")
        /**
         * Anchored at both ends: the heading group takes everything after the first '?', e.g.
         * "heading=h1".
         */
        private val WIKI_URL = Regex("""^#?/wiki(?:/(wikis|chapters|articles|subscriptions)?/?([^?]+)?\??(.+)?)?$""")
        private val PEOPLE_URL = Regex("""^#?/people/(profile|groups|users|birthday-list)/?(.+)?""")
        private val CHAT_URL = Regex("""^#?/chat/?(.*)?""")

        /**
         * Accepts both the raw and the percent-encoded '#' form of the suffix.
         */
        private fun String.hasComments(): Boolean = this.endsWith("#comments") || this.endsWith("%23comments")

        private fun String.findHeadingId(): String? {
            val parts = this.split("=")
            // "heading=h1" gives "h1"; "heading=a=b" splits into three parts and gives null, as
            // does an empty string.
            return if (parts.size == 2 && parts[0] == "heading") parts[1] else null
        }
    }
}
