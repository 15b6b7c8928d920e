/*
 * Table tests for resolveDesktopHash that need no Spring context. Each pair maps a desktop hash to
 * the expected ResolvedDesktopHash. assertResolves labels every assertion with its hash, so a
 * failure names the case.
 */
package de.braretix.mobile.gateway.desktop

import de.braretix.mobile.gateway.desktop.model.ResolvedDesktopHash
import de.braretix.mobile.gateway.desktop.service.DesktopHashResolverService
import org.assertj.core.api.Assertions.assertThat
import org.junit.jupiter.api.Test

class DesktopHashResolverServiceTest {

    private val resolver = DesktopHashResolverService()

    private fun assertResolves(vararg cases: Pair<String, ResolvedDesktopHash>) =
        cases.forEach { (hash, expected) -> assertThat(resolver.resolveDesktopHash(hash)).`as`(hash).isEqualTo(expected) }

    /**
     * A previewDocumentId turns a folder link into a file link; file links and the bare drive path
     * give Shares.
     */
    @Test
    fun `drive links`() = assertResolves(
        "#/drive/folder/ab-12?previewDocumentId=cd-34" to ResolvedDesktopHash.File("cd-34"),
        "#/drive/folder/ab-12" to ResolvedDesktopHash.Folder("ab-12"),
        "#/drive/file/xyz" to ResolvedDesktopHash.Shares,
        "#/drive" to ResolvedDesktopHash.Shares,
    )

    /**
     * Only a notification query turns the home screen into the notification center.
     */
    @Test
    fun `home screen links`() = assertResolves(
        "#/homescreen?notification" to ResolvedDesktopHash.NotificationCenter,
        "#/homescreen" to ResolvedDesktopHash.Start,
    )

    /**
     * Bare numeric ids gain their type prefix, and a trailing #comments selects the comments. An
     * empty post id is Unsupported.
     */
    @Test
    fun `news links`() = assertResolves(
        "#/news/posts/42#comments" to ResolvedDesktopHash.NewsPostComments("NEWS_POST,42"),
        "#/news/posts/42" to ResolvedDesktopHash.NewsPost("NEWS_POST,42"),
        "#/news/channel/7" to ResolvedDesktopHash.NewsChannel("NEWS_CHANNEL,7"),
        "#/news/feed" to ResolvedDesktopHash.NewsFeed,
        "#/news/posts/" to ResolvedDesktopHash.Unsupported,
    )

    /**
     * The id's type prefix, not the path segment, decides the kind, and only a heading parameter
     * sets the heading. An id of another type is Unsupported.
     */
    @Test
    fun `wiki links take their kind from the id type`() = assertResolves(
        "#/wiki/articles/WIKI_ARTICLE,3?heading=h1" to ResolvedDesktopHash.WikiArticle("WIKI_ARTICLE,3", "h1"),
        "#/wiki/articles/WIKI_ARTICLE,3?other=h1" to ResolvedDesktopHash.WikiArticle("WIKI_ARTICLE,3", null),
        "#/wiki/articles/WIKI,1" to ResolvedDesktopHash.Wiki("WIKI,1"),
        "#/wiki/chapters/WIKI_CHAPTER,2" to ResolvedDesktopHash.WikiChapter("WIKI_CHAPTER,2"),
        "#/wiki/subscriptions" to ResolvedDesktopHash.WikiSubscriptions,
        "#/wiki" to ResolvedDesktopHash.Wikis,
        "#/wiki/wikis/PROFILE,1" to ResolvedDesktopHash.Unsupported,
    )

    /**
     * Profile ids are prefixed only when bare, and chat ids stay unprefixed. A chat link without
     * an id, or any calendar link, is Unsupported.
     */
    @Test
    fun `people and chat links`() = assertResolves(
        "#/people/profile/5" to ResolvedDesktopHash.Profile("PROFILE,5"),
        "#/people/profile/PROFILE,5" to ResolvedDesktopHash.Profile("PROFILE,5"),
        "#/people/groups/9" to ResolvedDesktopHash.UserGroup("USER_GROUP,9"),
        "#/people/groups" to ResolvedDesktopHash.PeopleGroups,
        "#/people/birthday-list" to ResolvedDesktopHash.PeopleBirthdays,
        "#/chat/conv-1" to ResolvedDesktopHash.Chat("conv-1"),
        "#/chat" to ResolvedDesktopHash.Unsupported,
        "#/calendar" to ResolvedDesktopHash.Unsupported,
    )
}
