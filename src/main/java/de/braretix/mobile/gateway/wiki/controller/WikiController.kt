/*
 * Exposes the wiki read, subscription, article update and link validation operations as REST
 * endpoints under /wiki. Each handler passes its path variables, query parameters and request body
 * unchanged to the injected WikiService and returns that service's result as the response. The
 * controller holds no state of its own, so paging, language selection, subscription changes and
 * validation all happen in the service.
 */
package de.braretix.mobile.gateway.wiki.controller

import de.braretix.mobile.gateway.wiki.model.LinkValidationResult
import de.braretix.mobile.gateway.wiki.model.Subscription
import de.braretix.mobile.gateway.wiki.model.UpdateWikiArticleData
import de.braretix.mobile.gateway.wiki.model.Wiki
import de.braretix.mobile.gateway.wiki.model.WikiArticle
import de.braretix.mobile.gateway.wiki.model.WikiChapter
import de.braretix.mobile.gateway.wiki.model.WikiItem
import de.braretix.mobile.gateway.wiki.service.WikiService
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.PutMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController

/**
 * Wiki, chapter and article endpoints.
 *
 * The read and update endpoints accept a `translationLanguage` parameter, which is passed on to the wiki service
 * to select the language of text content.
 */
@RestController
@RequestMapping("/wiki")
class WikiController(private val wikiService: WikiService) {
    /**
     * The literal /teasers segment is matched ahead of the /{id} pattern below, so a GET to
     * /wiki/teasers reaches this handler rather than getWiki with id teasers. When offset and
     * limit are omitted they default to 0 and 10, so a request without parameters calls
     * getWikiTeasers(0, 10, translationLanguage).
     */
    @GetMapping("/teasers")
    fun getWikiTeasers(
        @RequestParam("offset", defaultValue = "0") offset: Int,
        @RequestParam("limit", defaultValue = "10") limit: Int,
        @RequestParam("translationLanguage") translationLanguage: String?
    ): List<WikiItem> {
        return wikiService.getWikiTeasers(offset, limit, translationLanguage)
    }

    /**
     * Uses the same paging defaults as the teasers endpoint, and its literal path likewise takes
     * precedence over /{id}.
     */
    @GetMapping("/subscribedItems")
    fun getSubscribedWikiItems(
        @RequestParam("offset", defaultValue = "0") offset: Int,
        @RequestParam("limit", defaultValue = "10") limit: Int,
        @RequestParam("translationLanguage") translationLanguage: String?
    ): List<WikiItem> {
        return wikiService.getSubscribedWikiItems(offset, limit, translationLanguage)
    }

    /**
     * translationLanguage is declared nullable, so a request without it reaches the service with
     * null.
     */
    @GetMapping("/{id}")
    fun getWiki(
        @PathVariable("id") wikiId: String,
        @RequestParam("translationLanguage") translationLanguage: String?
    ): Wiki {
        return wikiService.getWiki(wikiId, translationLanguage)
    }

    /**
     * Subscribing and unsubscribing share one service call and differ only in the flag, which is
     * true here and false for the unsubscribe endpoint.
     */
    @PostMapping("/{id}/subscribe")
    fun subscribe(@PathVariable("id") wikiId: String): Subscription {
        return wikiService.updateSubscription(wikiId, true)
    }

    @PostMapping("/{id}/unsubscribe")
    fun unsubscribe(@PathVariable("id") wikiId: String): Subscription {
        return wikiService.updateSubscription(wikiId, false)
    }

    @GetMapping("/chapter/{id}")
    fun getWikiChapter(
        @PathVariable("id") chapterId: String,
        @RequestParam("translationLanguage") translationLanguage: String?
    ): WikiChapter {
        return wikiService.getWikiChapter(chapterId, translationLanguage)
    }

    @GetMapping("/article/{id}")
    fun getWikiArticle(
        @PathVariable("id") articleId: String,
        @RequestParam("translationLanguage") translationLanguage: String?
    ): WikiArticle {
        return wikiService.getWikiArticle(articleId, translationLanguage)
    }

    /**
     * Has the same path as the article read and is told apart by the PUT method. The JSON body
     * becomes UpdateWikiArticleData, and the response is the article the service returns.
     */
    @PutMapping("/article/{id}")
    fun updateWikiArticle(
        @PathVariable("id") articleId: String,
        @RequestBody updateWikiArticleData: UpdateWikiArticleData,
        @RequestParam("translationLanguage") translationLanguage: String?
    ): WikiArticle {
        return wikiService.updateWikiArticle(articleId, updateWikiArticleData, translationLanguage)
    }

    /**
     * The body is read as a set, so an id repeated in the request's JSON array reaches the service
     * only once.
     */
    @PostMapping("/validateInternalLinks")
    fun validateInternalLinks(@RequestBody linkIds: Set<String>): LinkValidationResult {
        return wikiService.validateInternalLinks(linkIds)
    }
}
