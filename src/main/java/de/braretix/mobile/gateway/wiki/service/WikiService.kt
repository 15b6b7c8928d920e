/*
 * Reads and changes wikis, chapters and articles through the generated WikiControllerApi and turns
 * each answer into the gateway's own models. Each method makes one call; the two private mappers
 * at the end are the only place where generated DTOs become models. Desktop links come from
 * UrlService, fixed per method for wikis, chapters and articles, and chosen by the item's type for
 * list entries.
 */
package de.braretix.mobile.gateway.wiki.service

import de.braretix.mobile.gateway.common.service.UrlService
import de.braretix.mobile.gateway.wiki.generated.apis.WikiControllerApi
import de.braretix.mobile.gateway.wiki.generated.models.ArticleDto
import de.braretix.mobile.gateway.wiki.generated.models.SubscriptionDto
import de.braretix.mobile.gateway.wiki.generated.models.UpdateArticleDto
import de.braretix.mobile.gateway.wiki.generated.models.WikiItemDto
import de.braretix.mobile.gateway.wiki.generated.models.WikiItemType as ApiWikiItemType
import de.braretix.mobile.gateway.wiki.model.LinkValidationResult
import de.braretix.mobile.gateway.wiki.model.Subscription
import de.braretix.mobile.gateway.wiki.model.UpdateWikiArticleData
import de.braretix.mobile.gateway.wiki.model.Wiki
import de.braretix.mobile.gateway.wiki.model.WikiArticle
import de.braretix.mobile.gateway.wiki.model.WikiChapter
import de.braretix.mobile.gateway.wiki.model.WikiItem
import de.braretix.mobile.gateway.wiki.model.WikiItemType
import org.springframework.stereotype.Service

/**
 * Calls the wiki service through its generated client and maps the answers, with desktop links
 * from UrlService; the translation language is passed on as given.
 */
@Service
class WikiService(
    private val wikiControllerApi: WikiControllerApi,
    private val urlService: UrlService,
) {

    /**
     * Offset and limit pass through untouched; each entry's link depends on its type, as
     * toWikiItem picks it.
     */
    fun getWikiTeasers(offset: Int, limit: Int, translationLanguage: String?): List<WikiItem> =
        wikiControllerApi.getWikiTeasers(offset, limit, translationLanguage).map { it.toWikiItem() }

    fun getSubscribedWikiItems(offset: Int, limit: Int, translationLanguage: String?): List<WikiItem> =
        wikiControllerApi.getSubscribedWikiItems(offset, limit, translationLanguage).map { it.toWikiItem() }

    fun getWiki(wikiId: String, translationLanguage: String?): Wiki {
        val wiki = wikiControllerApi.getWiki(wikiId, translationLanguage)
        // Chapters keep the order the service sent; only the wiki's own link is built here, from
        // wiki.id.
        return Wiki(wiki.id, wiki.title, wiki.description, wiki.subscribed, wiki.chapters.map { it.toWikiItem() }, urlService.getWikiUrl(wiki.id))
    }

    /**
     * Returns the state the service reports, which is not read from subscribe.
     */
    fun updateSubscription(wikiId: String, subscribe: Boolean): Subscription =
        Subscription(wikiControllerApi.updateSubscription(wikiId, SubscriptionDto(subscribe)).subscribed)

    fun getWikiChapter(chapterId: String, translationLanguage: String?): WikiChapter {
        val chapter = wikiControllerApi.getChapter(chapterId, translationLanguage)
        return WikiChapter(chapter.id, chapter.wikiId, chapter.title, chapter.articles.map { it.toWikiItem() }, urlService.getWikiChapterUrl(chapter.id))
    }

    fun getWikiArticle(articleId: String, translationLanguage: String?): WikiArticle =
        wikiControllerApi.getArticle(articleId, translationLanguage).toWikiArticle()

    /**
     * The answer is mapped like getWikiArticle, with translationLanguage passed on for the
     * returned content.
     */
    fun updateWikiArticle(articleId: String, updateWikiArticleData: UpdateWikiArticleData, translationLanguage: String?): WikiArticle =
        wikiControllerApi.updateArticle(
            articleId,
            UpdateArticleDto(updateWikiArticleData.title, updateWikiArticleData.content),
            translationLanguage
        ).toWikiArticle()

    fun validateInternalLinks(linkIds: Set<String>): LinkValidationResult {
        // The ids arrive as a set, so the service gets no duplicates; its answer lists become sets
        // again, collapsing repeated ids.
        val validation = wikiControllerApi.validateInternalLinks(linkIds.toList())
        return LinkValidationResult(validation.validIds.toSet(), validation.invalidIds.toSet())
    }

    private fun ArticleDto.toWikiArticle() = WikiArticle(id, chapterId, title, content, modified, urlService.getWikiArticleUrl(id))

    private fun WikiItemDto.toWikiItem(): WikiItem {
        // The when covers every generated type, so a constant added to the generated enum stops
        // this from compiling.
        val url = when (type) {
            ApiWikiItemType.WIKI -> urlService.getWikiUrl(id)
            ApiWikiItemType.CHAPTER -> urlService.getWikiChapterUrl(id)
            ApiWikiItemType.ARTICLE -> urlService.getWikiArticleUrl(id)
        }
        // valueOf matches by name, so both enums must keep the same constant names or this throws
        // IllegalArgumentException.
        return WikiItem(id, WikiItemType.valueOf(type.name), title, teaser, url)
    }
}
