// Stand-in back-end: the wiki service's REST API (wikis, chapters, articles, subscriptions, links).
package de.braretix.stub.backend

import org.springframework.http.HttpStatus
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.PutMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController
import org.springframework.web.server.ResponseStatusException
import java.time.OffsetDateTime
import java.util.concurrent.ConcurrentHashMap

data class WikiItemBody(val id: String, val type: String, val title: String, val teaser: String?)
data class WikiBody(val id: String, val title: String, val description: String?, val subscribed: Boolean, val chapters: List<WikiItemBody>)
data class ChapterBody(val id: String, val wikiId: String, val title: String, val articles: List<WikiItemBody>)
data class ArticleBody(val id: String, val chapterId: String, val title: String, val content: String, val modified: OffsetDateTime)
data class UpdateArticleBody(val title: String, val content: String)
data class SubscriptionBody(val subscribed: Boolean)
data class LinkValidationBody(val validIds: List<String>, val invalidIds: List<String>)

@RestController
@RequestMapping("/wiki/rest")
class WikiStub(private val caller: Caller) {

    private class Wiki(val id: String, val title: String, val description: String)
    private class Chapter(val id: String, val wikiId: String, val title: String)
    private class Article(val id: String, val chapterId: String, var title: String, var content: String, var modified: OffsetDateTime)

    private val wikis = listOf(Wiki("WIKI,w1", "Handbook", "How we work"), Wiki("WIKI,w2", "IT", "Systems and security"))
    private val chapters = listOf(Chapter("WIKI_CHAPTER,c1", "WIKI,w1", "Getting started"), Chapter("WIKI_CHAPTER,c2", "WIKI,w2", "Security"))
    private val articles = listOf(
        Article("WIKI_ARTICLE,a1", "WIKI_CHAPTER,c1", "Welcome", "<p>Welcome to the handbook.</p>", OffsetDateTime.now()),
        Article("WIKI_ARTICLE,a2", "WIKI_CHAPTER,c1", "Tools", "<p>The tools we use.</p>", OffsetDateTime.now()),
        Article("WIKI_ARTICLE,a3", "WIKI_CHAPTER,c2", "Passwords", "<p>Use a password manager.</p>", OffsetDateTime.now()),
    ).associateBy { it.id }
    private val subscriptions = ConcurrentHashMap<String, Set<String>>()

    @GetMapping("/wikis/teasers")
    fun teasers(@RequestParam offset: Int, @RequestParam limit: Int, @RequestParam translationLanguage: String?) =
        allItems(translationLanguage).drop(offset).take(limit)

    @GetMapping("/wikis/subscribed")
    fun subscribed(@RequestParam offset: Int, @RequestParam limit: Int, @RequestParam translationLanguage: String?): List<WikiItemBody> {
        val wikiIds = subscriptions[caller.profileId()].orEmpty()
        val chapterIds = chapters.filter { it.wikiId in wikiIds }.map { it.id }
        return allItems(translationLanguage)
            .filter { it.id in wikiIds || it.id in chapterIds || articles[it.id]?.chapterId in chapterIds }
            .drop(offset).take(limit)
    }

    @GetMapping("/wikis/{wikiId}")
    fun wiki(@PathVariable wikiId: String, @RequestParam translationLanguage: String?): WikiBody {
        val wiki = wikis.find { it.id == wikiId } ?: throw ResponseStatusException(HttpStatus.NOT_FOUND)
        val subscribed = wiki.id in subscriptions[caller.profileId()].orEmpty()
        return WikiBody(wiki.id, translate(wiki.title, translationLanguage), translate(wiki.description, translationLanguage), subscribed,
            chapters.filter { it.wikiId == wiki.id }.map { WikiItemBody(it.id, "CHAPTER", translate(it.title, translationLanguage), null) })
    }

    @PutMapping("/wikis/{wikiId}/subscription")
    fun subscription(@PathVariable wikiId: String, @RequestBody body: SubscriptionBody): SubscriptionBody {
        val wiki = wikis.find { it.id == wikiId } ?: throw ResponseStatusException(HttpStatus.NOT_FOUND)
        subscriptions.compute(caller.profileId()) { _, ids -> if (body.subscribed) ids.orEmpty() + wiki.id else ids.orEmpty() - wiki.id }
        return SubscriptionBody(wiki.id in subscriptions[caller.profileId()].orEmpty())
    }

    @GetMapping("/chapters/{chapterId}")
    fun chapter(@PathVariable chapterId: String, @RequestParam translationLanguage: String?): ChapterBody {
        val chapter = chapters.find { it.id == chapterId } ?: throw ResponseStatusException(HttpStatus.NOT_FOUND)
        return ChapterBody(chapter.id, chapter.wikiId, translate(chapter.title, translationLanguage),
            articles.values.filter { it.chapterId == chapter.id }.map { it.toItem(translationLanguage) })
    }

    @GetMapping("/articles/{articleId}")
    fun article(@PathVariable articleId: String, @RequestParam translationLanguage: String?) =
        findArticle(articleId).toBody(translationLanguage)

    @PutMapping("/articles/{articleId}")
    fun updateArticle(@PathVariable articleId: String, @RequestParam translationLanguage: String?, @RequestBody body: UpdateArticleBody): ArticleBody {
        val article = findArticle(articleId)
        article.title = body.title
        article.content = body.content
        article.modified = OffsetDateTime.now()
        return article.toBody(translationLanguage)
    }

    @PostMapping("/links/validate")
    fun validateLinks(@RequestBody ids: List<String>): LinkValidationBody {
        val (valid, invalid) = ids.partition { id -> wikis.any { it.id == id } || chapters.any { it.id == id } || id in articles }
        return LinkValidationBody(valid, invalid)
    }

    private fun findArticle(articleId: String) = articles[articleId] ?: throw ResponseStatusException(HttpStatus.NOT_FOUND)

    private fun allItems(translationLanguage: String?) =
        wikis.map { WikiItemBody(it.id, "WIKI", translate(it.title, translationLanguage), translate(it.description, translationLanguage)) } +
            chapters.map { WikiItemBody(it.id, "CHAPTER", translate(it.title, translationLanguage), null) } +
            articles.values.map { it.toItem(translationLanguage) }

    private fun Article.toItem(translationLanguage: String?) =
        WikiItemBody(id, "ARTICLE", translate(title, translationLanguage), translate(content, translationLanguage))

    private fun Article.toBody(translationLanguage: String?) =
        ArticleBody(id, chapterId, translate(title, translationLanguage), translate(content, translationLanguage), modified)

    /** The stand-in cannot translate: it marks the text with the requested language. */
    private fun translate(text: String, translationLanguage: String?) = translationLanguage?.let { "[$it] $text" } ?: text
}
