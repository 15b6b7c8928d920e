/*
 * Maps news data from NewsApiGatewayService into the gateway's model types, handing each mapper
 * UrlService's image and file URL functions so it can build links. Most methods are one gateway
 * call plus one mapping. Like, unlike and comment changes instead make the change and then read
 * the post or comment list again, so callers get the state after the change. getConfig and
 * voteForPoll start two gateway calls as async jobs inside runBlocking, which holds the calling
 * thread until both results are awaited.
 */
package de.braretix.mobile.gateway.news.service

import de.braretix.mobile.gateway.common.service.UrlService
import de.braretix.mobile.gateway.exception.NotFoundException
import de.braretix.mobile.gateway.news.generated.type.PostAction
import de.braretix.mobile.gateway.news.model.AddPostData
import de.braretix.mobile.gateway.news.model.Channel
import de.braretix.mobile.gateway.news.model.Comment
import de.braretix.mobile.gateway.news.model.Comment.Companion.toComment
import de.braretix.mobile.gateway.news.model.CommentContent
import de.braretix.mobile.gateway.news.model.Feed
import de.braretix.mobile.gateway.news.model.NewsConfig
import de.braretix.mobile.gateway.news.model.PinPostData
import de.braretix.mobile.gateway.news.model.Poll
import de.braretix.mobile.gateway.news.model.Post
import de.braretix.mobile.gateway.news.model.Post.Companion.toPost
import de.braretix.mobile.gateway.news.model.UpdatePostData
import de.braretix.mobile.gateway.news.model.remote.toPoll
import de.braretix.mobile.gateway.news.model.remote.toProfiles
import de.braretix.mobile.gateway.people.model.local.Profile

import java.util.Locale

import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

import org.springframework.cloud.context.config.annotation.RefreshScope
import org.springframework.stereotype.Service

@RefreshScope
@Service
class NewsService(
        private val gatewayService: NewsApiGatewayService,
        private val urlService: UrlService
) {

    /**
     * getWriteableChannels calls gatewayService.getChannels on its own, so this makes two gateway
     * requests in all.
     */
    fun getConfig(): NewsConfig = runBlocking {
        val config = async { gatewayService.getConfig() }
        val channels = async { getWriteableChannels() }
        val configResult = config.await()
        val channelsResult = channels.await()
        // The event flag is true if any writeable channel allows events. Two channels with
        // mayCreateEvent false and true give true; an empty list gives false.
        NewsConfig.toNewsConfig(configResult, channelsResult, channelsResult.any { it.mayCreateEvent })
    }

    /**
     * Unlike getPinnedFeed, the mapped posts are wrapped in a Feed rather than returned as a bare
     * list.
     */
    fun getFeed(offset: Int, limit: Int, locale: Locale, translationLanguage: String?) =
            Feed(Post.toPosts(gatewayService.getFeed(offset, limit, locale, translationLanguage), urlService::getImageUrl, urlService::getFileUrl))

    fun getPinnedFeed(offset: Int, limit: Int, locale: Locale, translationLanguage: String?): List<Post> =
            Post.toPosts(gatewayService.getPinnedFeed(offset, limit, locale, translationLanguage), urlService::getImageUrl, urlService::getFileUrl)

    fun markFeedAsRead() = gatewayService.markFeedAsRead()

    /**
     * Returns every channel from the gateway; getWriteableChannels applies the write filter on top
     * of the same call.
     */
    fun getChannels(): List<Channel> = Channel.toChannels(gatewayService.getChannels(), urlService::getImageUrl)

    /**
     * Returns the channel as the gateway reports it after the subscription change.
     */
    fun subscribe(channelId: String, notificationsEnabled: Boolean) =
            Channel.toChannel(gatewayService.subscribe(channelId, notificationsEnabled), urlService::getImageUrl)

    fun unsubscribe(channelId: String) =
            Channel.toChannel(gatewayService.unsubscribe(channelId), urlService::getImageUrl)

    fun getChannel(channelId: String) =
            Channel.toChannel(gatewayService.getChannel(channelId), urlService::getImageUrl)

    fun getChannelPosts(channelId: String, offset: Int, limit: Int, scheduled: Boolean, pinned: Boolean,
                        locale: Locale, translationLanguage: String?): List<Post> =
            Post.toPosts(gatewayService.getPosts(channelId, offset, limit, scheduled, pinned, locale, translationLanguage),
                    urlService::getImageUrl, urlService::getFileUrl)

    fun addPost(channelId: String, addPostData: AddPostData, locale: Locale,
                translationLanguage: String?) =
            gatewayService.addPost(channelId, addPostData, locale, translationLanguage).toPost(urlService::getImageUrl, urlService::getFileUrl)

    fun getPost(postId: String, locale: Locale, translationLanguage: String?) =
            gatewayService.getPost(postId, locale, translationLanguage).toPost(urlService::getImageUrl, urlService::getFileUrl)

    fun updatePost(postId: String, updatePostData: UpdatePostData, locale: Locale, translationLanguage: String?) =
            gatewayService.updatePost(postId, updatePostData, locale, translationLanguage).toPost(urlService::getImageUrl, urlService::getFileUrl)

    fun deletePost(postId: String) = gatewayService.deletePost(postId)

    /**
     * The gateway result is turned into Comment objects by Comment.CommentFragmentsToComments.
     */
    fun getComments(postId: String, translationLanguage: String?): List<Comment> =
            Comment.CommentFragmentsToComments(gatewayService.getComments(postId, translationLanguage))

    /**
     * Returns the post's whole comment list after adding, not only the new comment.
     * translationLanguage is used only for that second read.
     */
    fun addComment(postId: String, referenceId: String? = null, content: CommentContent, translationLanguage: String?): List<Comment> {
        gatewayService.addComment(postId, referenceId, content)
        return getComments(postId, translationLanguage)
    }

    /**
     * The mapping may give null, so callers must handle a missing comment.
     */
    fun updateComment(commentId: String, content: CommentContent, translationLanguage: String?): Comment? =
            gatewayService.updateComment(commentId, content, translationLanguage).toComment()

    /**
     * postId is not needed for the delete itself; it is needed to read back the remaining
     * comments.
     */
    fun deleteComment(postId: String, commentId: String, translationLanguage: String?): List<Comment> {
        gatewayService.deleteComment(commentId)
        return getComments(postId, translationLanguage)
    }

    fun enableCommentNotifications(postId: String, enabled: Boolean, locale: Locale, translationLanguage: String?) =
            gatewayService.enableCommentNotifications(postId, enabled, locale, translationLanguage)
                    .toPost(urlService::getImageUrl, urlService::getFileUrl)

    /**
     * The gateway's like call takes only an id, and likeComment uses the same call. The post is
     * then fetched again so its like state is current.
     */
    fun likePost(postId: String, locale: Locale, translationLanguage: String?): Post {
        gatewayService.like(postId)
        return getPost(postId, locale, translationLanguage)
    }

    fun unlikePost(postId: String, locale: Locale, translationLanguage: String?): Post {
        gatewayService.unlike(postId)
        return getPost(postId, locale, translationLanguage)
    }

    /**
     * pinPost and unpinPost share one gateway call and differ only in the true or false flag.
     */
    fun pinPost(postId: String, locale: Locale, pinPostData: PinPostData, translationLanguage: String?) =
            gatewayService.pinPost(postId, true, locale, pinPostData, translationLanguage).toPost(urlService::getImageUrl, urlService::getFileUrl)

    fun unpinPost(postId: String, locale: Locale, pinPostData: PinPostData, translationLanguage: String?) =
            gatewayService.pinPost(postId, false, locale, pinPostData, translationLanguage).toPost(urlService::getImageUrl, urlService::getFileUrl)

    /**
     * The comment is found by reading the post's whole comment list, so a comment outside the
     * post's top level or their direct responses leads to NotFoundException.
     */
    fun likeComment(postId: String, commentId: String, translationLanguage: String?): Comment {
        gatewayService.like(commentId)
        return getComment(postId, commentId, translationLanguage)
    }

    fun unlikeComment(postId: String, commentId: String, translationLanguage: String?): Comment {
        gatewayService.unlike(commentId)
        return getComment(postId, commentId, translationLanguage)
    }

    fun markPostAsRead(postId: String) = gatewayService.markPostAsRead(postId)

    /**
     * The post's actions and the vote are requested at the same time, so the actions are not
     * ordered relative to the vote.
     */
    fun voteForPoll(postId: String, pollId: String, answerIds: List<String>, locale: Locale, translationLanguage: String?): Poll =
            runBlocking {
                val actions = async { gatewayService.getPostActions(postId) }
                val poll = async { gatewayService.voteForPoll(pollId, answerIds, locale, translationLanguage) }
                val actionsResult = actions.await()
                val pollResult = poll.await()
                // The two flags mark whether the action list contains POLL_EXPORT and VOTE.
                toPoll(pollResult, actionsResult.contains(PostAction.POLL_EXPORT), actionsResult.contains(PostAction.VOTE))
            }

    /**
     * A null gateway result gives an empty list instead of null.
     */
    fun getChannelSubscribers(channelId: String, offset: Int, limit: Int, query: String): List<Profile> =
            gatewayService.getChannelSubscribers(channelId, offset, limit, query)
                    ?.toProfiles() ?: listOf()

    /**
     * A null count from the gateway becomes 0.
     */
    fun getChannelSubscribersCount(channelId: String) =
            gatewayService.getChannelSubscribersCount(channelId) ?: 0

    /**
     * Posts and comments share gatewayService.getLikers, so only the id tells them apart.
     */
    fun getPostLikers(postId: String): List<Profile> =
            gatewayService.getLikers(postId).toProfiles()

    fun getCommentLikers(commentId: String): List<Profile> =
            gatewayService.getLikers(commentId).toProfiles()

    fun getEvents(offset: Int, limit: Int, locale: Locale, translationLanguage: String?): List<Post> =
            Post.toPosts(gatewayService.getEvents(offset, limit, locale, translationLanguage), urlService::getImageUrl, urlService::getFileUrl)

    /**
     * A channel is kept if it allows posts or events. A channel that allows only events is kept;
     * one that allows neither is dropped.
     */
    internal fun getWriteableChannels(): List<Channel> =
            Channel.toChannels(gatewayService.getChannels(), urlService::getImageUrl)
                    .filter { it.mayCreatePost || it.mayCreateEvent }

    // Searches the top-level comments and their direct responses
    private fun getComment(postId: String, commentId: String, translationLanguage: String?): Comment {
        // Going through a sequence stops the search at the first match, so later comments are not
        // expanded. Only two levels are searched: a top-level comment and its direct responses.
        return getComments(postId, translationLanguage)
                .asSequence()
                .flatMap { it.withResponses() }
                .firstOrNull { it.id == commentId }
                ?: throw NotFoundException("Comment with id $commentId does not exist for post $postId.")
    }

    /**
     * A null responses list gives just the comment itself; otherwise the comment comes first, then
     * its responses in order.
     */
    private fun Comment.withResponses(): Iterable<Comment> {
        return listOf(this) + (responses ?: emptyList())
    }

}
