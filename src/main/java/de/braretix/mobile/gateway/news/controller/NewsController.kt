/*
 * Maps each /news route onto exactly one NewsService call. Handlers only bind path variables,
 * query parameters and request bodies and pass them on, with no logic of their own. Handlers that
 * need the caller's language declare an AuthorizationContext parameter and forward only its
 * locale. The comment and subscriber handlers take no context at all.
 */
package de.braretix.mobile.gateway.news.controller

import de.braretix.mobile.gateway.authorization.model.AuthorizationContext
import de.braretix.mobile.gateway.news.model.AddPostData
import de.braretix.mobile.gateway.news.model.Channel
import de.braretix.mobile.gateway.news.model.Comment
import de.braretix.mobile.gateway.news.model.CommentContent
import de.braretix.mobile.gateway.news.model.Feed
import de.braretix.mobile.gateway.news.model.NewsConfig
import de.braretix.mobile.gateway.news.model.PinPostData
import de.braretix.mobile.gateway.news.model.Poll
import de.braretix.mobile.gateway.news.model.Post
import de.braretix.mobile.gateway.news.model.UpdatePostData
import de.braretix.mobile.gateway.news.service.NewsService
import de.braretix.mobile.gateway.people.model.local.Profile
import org.springframework.web.bind.annotation.DeleteMapping
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.PutMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController

/**
 * News config, feed, channels, posts, comments and polls.
 *
 * The locale comes from the authorization context; `translationLanguage` is optional and passed on
 * to select the language of text content.
 */
@RestController
@RequestMapping("/news")
class NewsController(private val newsService: NewsService) {

    @GetMapping("/config")
    fun getConfig(): NewsConfig = newsService.getConfig()

    /**
     * Without offset or limit the service gets 0 and 10. authContext carries no annotation and is
     * supplied by the AuthorizationContextResolver registered in WebMvcConfiguration.
     */
    @GetMapping("/feed")
    fun getFeed(
        @RequestParam("offset", defaultValue = "0") offset: Int,
        @RequestParam("limit", defaultValue = "10") limit: Int,
        @RequestParam("translationLanguage") translationLanguage: String?,
        authContext: AuthorizationContext
    ): Feed = newsService.getFeed(offset, limit, authContext.locale, translationLanguage)

    /**
     * Pinned posts come back as a plain List<Post>, not wrapped in a Feed, with the same paging
     * defaults as the feed.
     */
    @GetMapping("/feed/pinned")
    fun getPinnedFeed(
        @RequestParam("offset", defaultValue = "0") offset: Int,
        @RequestParam("limit", defaultValue = "10") limit: Int,
        @RequestParam("translationLanguage") translationLanguage: String?,
        authContext: AuthorizationContext
    ): List<Post> = newsService.getPinnedFeed(offset, limit, authContext.locale, translationLanguage)

    /**
     * Takes nothing from the request: no body, parameters or context.
     */
    @PostMapping("/feed/read")
    fun markFeedAsRead() = newsService.markFeedAsRead()

    /**
     * translationLanguage leaves required at its default, yet Spring treats a Kotlin nullable
     * parameter as optional, so an absent value arrives as null here and in every other handler.
     */
    @GetMapping("/events")
    fun getEvents(
        @RequestParam("offset", defaultValue = "0") offset: Int,
        @RequestParam("limit", defaultValue = "10") limit: Int,
        @RequestParam("translationLanguage") translationLanguage: String?,
        authContext: AuthorizationContext
    ): List<Post> = newsService.getEvents(offset, limit, authContext.locale, translationLanguage)

    /**
     * Channels are not paged and need no locale.
     */
    @GetMapping("/channels")
    fun getChannels(): List<Channel> = newsService.getChannels()

    /**
     * The path segment is named id but bound to channelId, as in the other channel routes.
     */
    @GetMapping("/channels/{id}")
    fun getChannel(@PathVariable("id") channelId: String): Channel = newsService.getChannel(channelId)

    /**
     * notificationsEnabled defaults to true, so a bare POST subscribes with notifications on and
     * ?notificationsEnabled=false subscribes without them. The Channel is returned.
     */
    @PostMapping("/channels/{id}/subscribe")
    fun subscribe(
        @PathVariable("id") channelId: String,
        @RequestParam("notificationsEnabled", defaultValue = "true") notificationsEnabled: Boolean
    ): Channel = newsService.subscribe(channelId, notificationsEnabled)

    /**
     * Answers with the Channel, as subscribe does.
     */
    @PostMapping("/channels/{id}/unsubscribe")
    fun unsubscribe(@PathVariable("id") channelId: String): Channel = newsService.unsubscribe(channelId)

    /**
     * scheduled and pinned both default to false and are passed as separate flags; for example
     * ?pinned=true&limit=5 asks for five with pinned true and scheduled false.
     */
    @GetMapping("/channels/{id}/posts")
    fun getChannelPosts(
        @PathVariable("id") channelId: String,
        @RequestParam("offset", defaultValue = "0") offset: Int,
        @RequestParam("limit", defaultValue = "10") limit: Int,
        @RequestParam("scheduled", defaultValue = "false") scheduled: Boolean,
        @RequestParam("pinned", defaultValue = "false") pinned: Boolean,
        @RequestParam("translationLanguage") translationLanguage: String?,
        authContext: AuthorizationContext
    ): List<Post> =
        newsService.getChannelPosts(channelId, offset, limit, scheduled, pinned, authContext.locale, translationLanguage)

    /**
     * The channel comes from the path and the post from the body, which Spring converts into
     * AddPostData before the service is called.
     */
    @PostMapping("/channels/{id}/posts")
    fun addPost(
        @PathVariable("id") channelId: String,
        @RequestBody addPostData: AddPostData,
        @RequestParam("translationLanguage") translationLanguage: String?,
        authContext: AuthorizationContext
    ): Post = newsService.addPost(channelId, addPostData, authContext.locale, translationLanguage)

    /**
     * query defaults to the empty string rather than null, so the service always receives a
     * String.
     */
    @GetMapping("/channels/{id}/subscribers")
    fun getChannelSubscribers(
        @PathVariable("id") channelId: String,
        @RequestParam("offset", defaultValue = "0") offset: Int,
        @RequestParam("limit", defaultValue = "10") limit: Int,
        @RequestParam("query", defaultValue = "") query: String
    ): List<Profile> = newsService.getChannelSubscribers(channelId, offset, limit, query)

    /**
     * The count is returned as a bare Int body.
     */
    @GetMapping("/channels/{id}/subscribers/count")
    fun getChannelSubscribersCount(@PathVariable("id") channelId: String): Int =
        newsService.getChannelSubscribersCount(channelId)

    @GetMapping("/posts/{id}")
    fun getPost(
        @PathVariable("id") postId: String,
        @RequestParam("translationLanguage") translationLanguage: String?,
        authContext: AuthorizationContext
    ): Post = newsService.getPost(postId, authContext.locale, translationLanguage)

    /**
     * The update data comes before the locale in the service call, the same order as addPost.
     */
    @PutMapping("/posts/{id}")
    fun updatePost(
        @PathVariable("id") postId: String,
        @RequestBody updatePostData: UpdatePostData,
        @RequestParam("translationLanguage") translationLanguage: String?,
        authContext: AuthorizationContext
    ): Post = newsService.updatePost(postId, updatePostData, authContext.locale, translationLanguage)

    /**
     * Returns whatever the service's deletePost returns; no locale or translation is involved.
     */
    @DeleteMapping("/posts/{id}")
    fun deletePost(@PathVariable("id") postId: String) = newsService.deletePost(postId)

    /**
     * NewsService.pinPost takes the locale before pinPostData, the reverse of addPost and
     * updatePost, so keep this order when changing either side.
     */
    @PostMapping("/posts/{id}/pin")
    fun pinPost(
        @PathVariable("id") postId: String,
        @RequestBody pinPostData: PinPostData,
        @RequestParam("translationLanguage") translationLanguage: String?,
        authContext: AuthorizationContext
    ): Post = newsService.pinPost(postId, authContext.locale, pinPostData, translationLanguage)

    /**
     * Unpinning also reads a PinPostData body, with the same argument order as pinPost.
     */
    @PostMapping("/posts/{id}/unpin")
    fun unpinPost(
        @PathVariable("id") postId: String,
        @RequestBody pinPostData: PinPostData,
        @RequestParam("translationLanguage") translationLanguage: String?,
        authContext: AuthorizationContext
    ): Post = newsService.unpinPost(postId, authContext.locale, pinPostData, translationLanguage)

    /**
     * Liking answers with the whole Post rather than a count or flag.
     */
    @PostMapping("/posts/{id}/like")
    fun likePost(
        @PathVariable("id") postId: String,
        @RequestParam("translationLanguage") translationLanguage: String?,
        authContext: AuthorizationContext
    ): Post = newsService.likePost(postId, authContext.locale, translationLanguage)

    /**
     * Mirror of likePost with the same parameters.
     */
    @PostMapping("/posts/{id}/unlike")
    fun unlikePost(
        @PathVariable("id") postId: String,
        @RequestParam("translationLanguage") translationLanguage: String?,
        authContext: AuthorizationContext
    ): Post = newsService.unlikePost(postId, authContext.locale, translationLanguage)

    /**
     * Likers are returned in full, with no paging parameters.
     */
    @GetMapping("/posts/{id}/likers")
    fun getPostLikers(@PathVariable("id") postId: String): List<Profile> = newsService.getPostLikers(postId)

    /**
     * Marks one post read by id, while markFeedAsRead takes no id.
     */
    @PostMapping("/posts/{id}/read")
    fun markPostAsRead(@PathVariable("id") postId: String) = newsService.markPostAsRead(postId)

    /**
     * enabled has no default and a non-null type, so Spring rejects a request that lacks it before
     * the service runs.
     */
    @PutMapping("/posts/{id}/commentNotifications")
    fun enableCommentNotifications(
        @PathVariable("id") postId: String,
        @RequestParam("enabled") enabled: Boolean,
        @RequestParam("translationLanguage") translationLanguage: String?,
        authContext: AuthorizationContext
    ): Post = newsService.enableCommentNotifications(postId, enabled, authContext.locale, translationLanguage)

    /**
     * Comment routes take no AuthorizationContext; only translationLanguage reaches the service.
     */
    @GetMapping("/posts/{id}/comments")
    fun getComments(
        @PathVariable("id") postId: String,
        @RequestParam("translationLanguage") translationLanguage: String?
    ): List<Comment> = newsService.getComments(postId, translationLanguage)

    /**
     * With a referenceId the comment answers that comment instead of the post.
     */
    @PostMapping("/posts/{id}/comments")
    fun addComment(
        @PathVariable("id") postId: String,
        @RequestParam("referenceId") referenceId: String?,
        @RequestBody content: CommentContent,
        @RequestParam("translationLanguage") translationLanguage: String?
    ): List<Comment> = newsService.addComment(postId, referenceId, content, translationLanguage)

    /**
     * Both ids come from the path, and the answer is a list of comments, as for addComment.
     */
    @DeleteMapping("/posts/{postId}/comments/{commentId}")
    fun deleteComment(
        @PathVariable("postId") postId: String,
        @PathVariable("commentId") commentId: String,
        @RequestParam("translationLanguage") translationLanguage: String?
    ): List<Comment> = newsService.deleteComment(postId, commentId, translationLanguage)

    /**
     * Both ids are passed on, and the answer is the single Comment, not the list.
     */
    @PostMapping("/posts/{postId}/comments/{commentId}/like")
    fun likeComment(
        @PathVariable("postId") postId: String,
        @PathVariable("commentId") commentId: String,
        @RequestParam("translationLanguage") translationLanguage: String?
    ): Comment = newsService.likeComment(postId, commentId, translationLanguage)

    /**
     * Mirror of likeComment with the same parameters.
     */
    @PostMapping("/posts/{postId}/comments/{commentId}/unlike")
    fun unlikeComment(
        @PathVariable("postId") postId: String,
        @PathVariable("commentId") commentId: String,
        @RequestParam("translationLanguage") translationLanguage: String?
    ): Comment = newsService.unlikeComment(postId, commentId, translationLanguage)

    /**
     * Addressed by comment id alone. The return type is nullable, and a null result leaves the
     * response body empty.
     */
    @PutMapping("/comments/{id}")
    fun updateComment(
        @PathVariable("id") commentId: String,
        @RequestBody content: CommentContent,
        @RequestParam("translationLanguage") translationLanguage: String?
    ): Comment? = newsService.updateComment(commentId, content, translationLanguage)

    /**
     * Looked up by comment id only, without the post id that likeComment uses.
     */
    @GetMapping("/comments/{id}/likers")
    fun getCommentLikers(@PathVariable("id") commentId: String): List<Profile> = newsService.getCommentLikers(commentId)

    /**
     * The body is the list of chosen answer ids, for example ["a1","a2"] when voting for two
     * answers. The result is the Poll, not the Post.
     */
    @PostMapping("/posts/{postId}/polls/{pollId}/vote")
    fun voteForPoll(
        @PathVariable("postId") postId: String,
        @PathVariable("pollId") pollId: String,
        @RequestBody answerIds: List<String>,
        @RequestParam("translationLanguage") translationLanguage: String?,
        authContext: AuthorizationContext
    ): Poll = newsService.voteForPoll(postId, pollId, answerIds, authContext.locale, translationLanguage)
}
