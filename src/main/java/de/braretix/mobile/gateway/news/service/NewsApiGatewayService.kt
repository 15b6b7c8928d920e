/*
 * Serves the gateway's news features by turning each call into a typed GraphQL query or mutation
 * against the news API and returning the fragment the caller needs. Every public method builds its
 * operation, wraps nullable inputs in Apollo Optionals and converts the Locale with
 * toCsvExportLanguage, then hands the operation to execute. execute serializes the operation to
 * JSON, posts it through the shared WebClient, blocks until Apollo has parsed the reply, and
 * passes responses without data to handleErrors. handleErrors logs and converts known error kinds
 * into gateway exceptions. The only state is the configured URL and the WebClient, so calls have
 * no required order.
 */
package de.braretix.mobile.gateway.news.service

import com.apollographql.apollo.api.ApolloResponse
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Optional
import com.apollographql.apollo.api.composeJsonRequest
import com.apollographql.apollo.api.json.BufferedSinkJsonWriter
import com.apollographql.apollo.api.json.BufferedSourceJsonReader
import com.apollographql.apollo.api.parseResponse

import de.braretix.mobile.gateway.exception.CommentTooLongException
import de.braretix.mobile.gateway.exception.CommentWrongMimeTypeException
import de.braretix.mobile.gateway.exception.ForbiddenException
import de.braretix.mobile.gateway.exception.GraphQLException
import de.braretix.mobile.gateway.exception.NotFoundException
import de.braretix.mobile.gateway.exception.PostAlreadyUpdatedException
import de.braretix.mobile.gateway.news.generated.AddCommentMutation
import de.braretix.mobile.gateway.news.generated.AddPostMutation
import de.braretix.mobile.gateway.news.generated.ChannelQuery
import de.braretix.mobile.gateway.news.generated.ChannelSubscribersCountQuery
import de.braretix.mobile.gateway.news.generated.ChannelSubscribersQuery
import de.braretix.mobile.gateway.news.generated.ChannelsQuery
import de.braretix.mobile.gateway.news.generated.CommentsQuery
import de.braretix.mobile.gateway.news.generated.ConfigQuery
import de.braretix.mobile.gateway.news.generated.DeleteCommentMutation
import de.braretix.mobile.gateway.news.generated.DeletePostMutation
import de.braretix.mobile.gateway.news.generated.EventsQuery
import de.braretix.mobile.gateway.news.generated.FeedQuery
import de.braretix.mobile.gateway.news.generated.LikeMutation
import de.braretix.mobile.gateway.news.generated.LikersQuery
import de.braretix.mobile.gateway.news.generated.MarkFeedAsReadMutation
import de.braretix.mobile.gateway.news.generated.MarkPostAsReadMutation
import de.braretix.mobile.gateway.news.generated.PostAllowedActionsQuery
import de.braretix.mobile.gateway.news.generated.PostQuery
import de.braretix.mobile.gateway.news.generated.PostsQuery
import de.braretix.mobile.gateway.news.generated.SubscribeChannelMutation
import de.braretix.mobile.gateway.news.generated.UnlikeMutation
import de.braretix.mobile.gateway.news.generated.UnreadPostsCountQuery
import de.braretix.mobile.gateway.news.generated.UnsubscribeChannelMutation
import de.braretix.mobile.gateway.news.generated.UpdateCommentMutation
import de.braretix.mobile.gateway.news.generated.UpdateCommentNotificationsMutation
import de.braretix.mobile.gateway.news.generated.UpdatePostMutation
import de.braretix.mobile.gateway.news.generated.VotePollMutation
import de.braretix.mobile.gateway.news.generated.fragment.ChannelFragment
import de.braretix.mobile.gateway.news.generated.fragment.CommentFragment
import de.braretix.mobile.gateway.news.generated.fragment.ConfigFragment
import de.braretix.mobile.gateway.news.generated.fragment.LikeFragment
import de.braretix.mobile.gateway.news.generated.fragment.NewsProfileFragment
import de.braretix.mobile.gateway.news.generated.fragment.PollFragment
import de.braretix.mobile.gateway.news.generated.fragment.PostFragment
import de.braretix.mobile.gateway.news.generated.type.AddCommentInput
import de.braretix.mobile.gateway.news.generated.type.AddPostInput
import de.braretix.mobile.gateway.news.generated.type.CommentTextInput
import de.braretix.mobile.gateway.news.generated.type.PostAction
import de.braretix.mobile.gateway.news.generated.type.UpdateCommentInput
import de.braretix.mobile.gateway.news.generated.type.UpdatePostInput
import de.braretix.mobile.gateway.news.model.AddPollData.Companion.toAddPollInput
import de.braretix.mobile.gateway.news.model.AddPostData
import de.braretix.mobile.gateway.news.model.AddPostData.Companion.attachmentsInput
import de.braretix.mobile.gateway.news.model.AddPostData.Companion.eventInputOrNull
import de.braretix.mobile.gateway.news.model.CommentContent
import de.braretix.mobile.gateway.news.model.PinPostData
import de.braretix.mobile.gateway.news.model.UpdateDateData.Companion.toOptionalLong
import de.braretix.mobile.gateway.news.model.UpdatePostAttachmentsData.Companion.toAttachmentsInput
import de.braretix.mobile.gateway.news.model.UpdatePostData
import de.braretix.mobile.gateway.news.model.UpdatePostData.Companion.deletePollOrNull
import de.braretix.mobile.gateway.news.model.UpdatePostData.Companion.getEventInput
import de.braretix.mobile.gateway.news.model.UpdatePostData.Companion.pinOrNull
import de.braretix.mobile.gateway.news.model.UpdatePostData.Companion.removeDeleteDateOrNull
import de.braretix.mobile.gateway.news.util.hasCommentTooLong
import de.braretix.mobile.gateway.news.util.hasCommentWrongMimeType
import de.braretix.mobile.gateway.news.util.hasPostAlreadyUpdated
import de.braretix.mobile.gateway.news.util.toCsvExportLanguage
import de.braretix.mobile.gateway.util.hasNotAllowed
import de.braretix.mobile.gateway.util.hasPermissionDenied
import de.braretix.mobile.gateway.util.toEpochSecond
import de.braretix.mobile.gateway.util.toList

import java.net.URI
import java.util.Locale

import kotlinx.coroutines.runBlocking

import okio.Buffer

import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Value
import org.springframework.http.MediaType
import org.springframework.stereotype.Service
import org.springframework.web.reactive.function.client.WebClient
import org.springframework.web.reactive.function.client.awaitBody
import org.springframework.web.reactive.function.client.awaitExchange

import reactor.core.publisher.Mono

/**
 * Holds only the endpoint string and the WebClient; every call builds a fresh request, so
 * instances can serve concurrent callers without shared mutable state.
 */
@Service
class NewsApiGatewayService(
    @Value("\${just.news.graphql.url}") private val newsApiUrl: String,
    private val webClient: WebClient,
) {

    /**
     * The config field is non-null in the generated type, so a successful response always yields a
     * fragment; failures surface from execute instead.
     */
    fun getConfig(): ConfigFragment = execute(ConfigQuery()).config.configFragment

    /**
     * Same query as getPinnedFeed except pinnedOnly is false; a null translationLanguage becomes
     * Optional.Absent, so the variable is left out of the request rather than sent as null.
     */
    fun getFeed(offset: Int, limit: Int, locale: Locale, translationLanguage: String?): List<PostFragment> =
        execute(
            FeedQuery(
                offset = offset,
                limit = limit,
                pinnedOnly = false,
                locale = locale.toCsvExportLanguage(),
                translationLanguage = Optional.presentIfNotNull(translationLanguage)
            )
        ).posts.map { (it.postFragment) }

    /**
     * Differs from getFeed only in pinnedOnly = true, so both share paging and translation
     * behaviour.
     */
    fun getPinnedFeed(offset: Int, limit: Int, locale: Locale, translationLanguage: String?): List<PostFragment> =
        execute(
            FeedQuery(
                offset = offset,
                limit = limit,
                pinnedOnly = true,
                locale = locale.toCsvExportLanguage(),
                translationLanguage = Optional.presentIfNotNull(translationLanguage)
            )
        ).posts.map { (it.postFragment) }

    /**
     * The returned data is discarded; the call still throws through execute when the API returns
     * no data.
     */
    fun markFeedAsRead() {
        execute(MarkFeedAsReadMutation())
    }

    /**
     * Unwraps every channel to its ChannelFragment, keeping the server's order.
     */
    fun getChannels(): List<ChannelFragment> = execute(ChannelsQuery()).channels.map { (it.channelFragment) }

    /**
     * Returns the channel as the server reports it after subscribing, so callers can refresh
     * subscription state without another query.
     */
    fun subscribe(channelId: String, notificationsEnabled: Boolean): ChannelFragment =
        execute(
            SubscribeChannelMutation(
                channelId = channelId,
                notificationsEnabled = notificationsEnabled
            )
        ).subscribeChannel.channelFragment

    /**
     * Like subscribe, returns the channel state after the change.
     */
    fun unsubscribe(channelId: String): ChannelFragment =
        execute(
            UnsubscribeChannelMutation(
                channelId = channelId,
            )
        ).unsubscribeChannel.channelFragment

    /**
     * A response with data but a null channel is mapped to NotFoundException; transport or GraphQL
     * errors are raised earlier by execute.
     */
    fun getChannel(channelId: String): ChannelFragment =
        execute(ChannelQuery(channelId)).channel?.channelFragment
            ?: throw NotFoundException("Channel with id $channelId does not exist.")

    /**
     * Unlike getChannel, a missing channel yields null instead of throwing, so callers must handle
     * null separately from an empty list.
     */
    fun getChannelSubscribers(
        channelId: String,
        offset: Int,
        limit: Int,
        filter: String,
    ): List<NewsProfileFragment>? =
        execute(ChannelSubscribersQuery(channelId, offset, limit, filter)).channel?.subscribers
            ?.map { it.newsProfileFragment }

    /**
     * Null when the channel is missing; the count itself is passed through unchanged.
     */
    fun getChannelSubscribersCount(channelId: String): Int? =
        execute(ChannelSubscribersCountQuery(channelId)).channel?.subscribersCount

    /**
     * The pinned argument feeds the pinnedOnly variable; scheduled is passed as is, so the server
     * decides which posts match both flags.
     */
    fun getPosts(
        channelId: String,
        offset: Int,
        limit: Int,
        scheduled: Boolean,
        pinned: Boolean,
        locale: Locale,
        translationLanguage: String?,
    ): List<PostFragment> =
        execute(
            PostsQuery(
                channelId = channelId,
                offset = offset,
                limit = limit,
                scheduled = scheduled,
                pinnedOnly = pinned,
                locale = locale.toCsvExportLanguage(),
                translationLanguage = Optional.presentIfNotNull(translationLanguage)
            )
        ).posts.map { (it.postFragment) }

    /**
     * This query names its translation variable translationSpecified; a null post becomes
     * NotFoundException.
     */
    fun getPost(postId: String, locale: Locale, translationLanguage: String?) =
        execute(
            PostQuery(
                postId = postId,
                locale = locale.toCsvExportLanguage(),
                translationSpecified = Optional.presentIfNotNull(translationLanguage)
            )
        ).post?.postFragment
            ?: throw NotFoundException("Post with id $postId does not exist.")

    /**
     * Two Optional styles are mixed: attachments, deletionDate, event and poll use
     * presentIfNotNull and are omitted when null, while pinExpirationDate, publishDate and
     * commentsDisabled use present and are sent as explicit null. For example, a null publishDate
     * is sent as publishDate: null, whereas a null deletionDate leaves the field out entirely.
     */
    fun addPost(channelId: String, addPostData: AddPostData, locale: Locale, translationLanguage: String?) =
        execute(
            AddPostMutation(
                AddPostInput(
                    channelId = channelId,
                    title = addPostData.title,
                    text = addPostData.text,
                    quillDelta = addPostData.quillDelta,
                    attachments = Optional.presentIfNotNull(addPostData.attachmentsInput),
                    deletionDate = Optional.presentIfNotNull(addPostData.deletionDate?.toEpochSecond()),
                    event = Optional.presentIfNotNull(eventInputOrNull(addPostData)),
                    pinExpirationDate = com.apollographql.apollo.api.Optional.present(addPostData.pinExpirationDate?.toEpochSecond()),
                    poll = Optional.presentIfNotNull(addPostData.poll?.toAddPollInput()),
                    publishDate = com.apollographql.apollo.api.Optional.present(addPostData.publishDate?.toEpochSecond()),
                    commentsDisabled = com.apollographql.apollo.api.Optional.present(addPostData.commentsDisabled)
                ),
                translationSpecified = Optional.presentIfNotNull(translationLanguage),
                locale = locale.toCsvExportLanguage()
            )
        ).addPost.postFragment

    /**
     * Most fields use presentIfNotNull, so only non-null values reach the server; the three dates
     * go through toOptionalLong. lastKnownModified is always sent as epoch seconds, and a
     * post-already-updated error from the server comes back as PostAlreadyUpdatedException through
     * handleErrors.
     */
    fun updatePost(
        postId: String,
        updatePostData: UpdatePostData,
        locale: Locale,
        translationLanguage: String?
    ) = execute(
        UpdatePostMutation(
            input = UpdatePostInput(
                postId = postId,
                channelId = Optional.presentIfNotNull(updatePostData.channelId),
                title = Optional.presentIfNotNull(updatePostData.title),
                text = Optional.presentIfNotNull(updatePostData.text),
                quillDelta = Optional.presentIfNotNull(updatePostData.quillDelta),
                attachments = Optional.presentIfNotNull(updatePostData.postAttachments?.let { it.toAttachmentsInput() }),
                poll = Optional.presentIfNotNull(updatePostData.poll?.let { it.toAddPollInput() }),
                deletePoll = Optional.presentIfNotNull(updatePostData.deletePollOrNull()),
                event = Optional.presentIfNotNull(getEventInput(updatePostData)),
                commentsDisabled = Optional.presentIfNotNull(updatePostData.commentsDisabled),
                deletionDate = updatePostData.deletionDate.toOptionalLong(),
                removeDeleteDate = Optional.presentIfNotNull(updatePostData.removeDeleteDateOrNull()),
                pinned = Optional.presentIfNotNull(updatePostData.pinOrNull()),
                pinExpirationDate = updatePostData.pinExpirationDate.toOptionalLong(),
                publishDate = updatePostData.publishDate.toOptionalLong(),
                lastKnownModified = updatePostData.lastKnownModifyDate.toEpochSecond()
            ),
            translationSpecified = Optional.presentIfNotNull(translationLanguage),
            locale = locale.toCsvExportLanguage()
        )
    ).updatePost.postFragment

    /**
     * Result discarded; failures still throw from execute.
     */
    fun deletePost(postId: String) {
        execute(DeletePostMutation(postId))
    }

    /**
     * A missing post yields an empty list rather than NotFoundException, so callers cannot tell
     * "not found" from "no actions allowed".
     */
    fun getPostActions(postId: String): List<PostAction> =
        execute(PostAllowedActionsQuery(postId)).post?.allowedActions ?: emptyList()

    /**
     * Returns the id of the created like; itemId can refer to any likeable item the API accepts.
     */
    fun like(itemId: String): String = execute(LikeMutation(itemId)).addLike.id

    /**
     * removeLike is nullable, so null is returned when the server reports nothing removed.
     */
    fun unlike(itemId: String): String? = execute(UnlikeMutation(itemId)).removeLike?.id

    /**
     * Reads through the likes connection's fragment to its data list and maps each entry to a
     * LikeFragment.
     */
    fun getLikers(itemId: String): List<LikeFragment> =
        execute(LikersQuery(itemId)).likes.likesFragment.data.map { (it.likeFragment) }

    /**
     * answerIds is forwarded unchanged, so duplicates or an empty list are left to the server to
     * accept or reject.
     */
    fun voteForPoll(
        pollId: String,
        answerIds: List<String>,
        locale: Locale,
        translationLanguage: String?
    ): PollFragment =
        execute(
            VotePollMutation(
                pollId = pollId,
                answers = answerIds,
                locale = locale.toCsvExportLanguage(),
                targetLanguage = Optional.presentIfNotNull(translationLanguage),
            )
        ).votePoll.pollFragment

    /**
     * If the post is null, the safe-call chain ends in null and NotFoundException is thrown.
     */
    fun getComments(postId: String, translationLanguage: String?): List<CommentFragment> =
        execute(
            CommentsQuery(
                postId = postId,
                translationLanguage = Optional.presentIfNotNull(translationLanguage),
            )
        ).post?.comments?.map { (it.commentFragment) }
            ?: throw NotFoundException("Post with id $postId does not exist.")

    /**
     * When referenceId is null, the post id becomes the reference. attachmentIds is left out when
     * the content has no attachmentId, while text is always sent.
     */
    fun addComment(
        postId: String,
        referenceId: String?,
        content: CommentContent
    ): CommentFragment = execute(
        AddCommentMutation(
            addCommentInput = AddCommentInput(
                referenceId = referenceId ?: postId,
                attachmentIds = Optional.presentIfNotNull(content.attachmentId?.toList()),
                text = com.apollographql.apollo.api.Optional.present(
                    CommentTextInput(
                        text = content.text,
                        quillDelta = content.quillDelta
                    )
                )
            )
        )
    ).addComment.commentFragment

    /**
     * Unlike addComment, attachmentIds is always present, so an update without an attachment sends
     * an empty list.
     */
    fun updateComment(
        commentId: String,
        content: CommentContent,
        translationLanguage: String?
    ): CommentFragment {
        // Example: a content with attachmentId null produces attachmentIds = present(emptyList()),
        // so the empty list is sent instead of omitting the field.
        return execute(
            UpdateCommentMutation(
                input = UpdateCommentInput(
                    commentId = commentId,
                    attachmentIds = com.apollographql.apollo.api.Optional.present(
                        content.attachmentId?.toList().orEmpty()
                    ),
                    text = com.apollographql.apollo.api.Optional.present(
                        CommentTextInput(
                            text = content.text,
                            quillDelta = content.quillDelta
                        )
                    ),
                ),
                translationSpecified = Optional.presentIfNotNull(translationLanguage)
            )
        ).updateComment.commentFragment
    }

    /**
     * Result discarded; failures throw from execute.
     */
    fun deleteComment(commentId: String) {
        execute(DeleteCommentMutation(commentId))
    }

    /**
     * Returns the updated post, whose fragment carries the caller's notification setting after the
     * change.
     */
    fun enableCommentNotifications(
        postId: String,
        enabled: Boolean,
        locale: Locale,
        translationLanguage: String?
    ): PostFragment = execute(
        UpdateCommentNotificationsMutation(
            postId = postId,
            enabled = enabled,
            locale = locale.toCsvExportLanguage(),
            translationLanguage = Optional.presentIfNotNull(translationLanguage),
        )
    ).setOwnCommentNotificationsEnabled.postFragment

    /**
     * Result discarded; failures throw from execute.
     */
    fun markPostAsRead(postId: String) {
        execute(MarkPostAsReadMutation(postId))
    }

    /**
     * Declared suspend, so callers must run it from a coroutine; the request itself runs inside
     * execute's runBlocking.
     */
    suspend fun getUnreadPostsCount(): Int =
        execute(UnreadPostsCountQuery()).postsUnreadCount

    /**
     * Events come back as posts, so they share the PostFragment shape with feed results.
     */
    fun getEvents(offset: Int, limit: Int, locale: Locale, translationLanguage: String?): List<PostFragment> =
        execute(
            EventsQuery(
                offset = offset,
                limit = limit,
                locale = locale.toCsvExportLanguage(),
                translationLanguage = Optional.presentIfNotNull(translationLanguage),
            )
        ).events.map { (it.postFragment) }

    /**
     * Reuses UpdatePostMutation and sets only postId, pinned and lastKnownModified; the other
     * input fields are not set here. A stale lastKnownModifyDate leads to the same conflict
     * handling as updatePost.
     */
    fun pinPost(
        postId: String,
        pin: Boolean,
        locale: Locale,
        pinPostData: PinPostData,
        translationLanguage: String?
    ): PostFragment =
        execute(
            UpdatePostMutation(
                input = UpdatePostInput(
                    postId = postId,
                    pinned = com.apollographql.apollo.api.Optional.present(pin),
                    lastKnownModified = pinPostData.lastKnownModifyDate.toEpochSecond(),
                ),
                translationSpecified = Optional.presentIfNotNull(translationLanguage),
                locale = locale.toCsvExportLanguage(),
            )
        ).updatePost.postFragment

    // Posts the operation as JSON to the news GraphQL API and returns the response data.
    private fun <T : Operation.Data> execute(operation: Operation<T>): T {
        // The URL string is parsed on every call, so a malformed configured value fails here on
        // each request with a URISyntaxException.
        val url = URI(newsApiUrl)
        // runBlocking holds the calling thread until the response has been parsed, which lets the
        // public methods stay non-suspending.
        val response = runBlocking {
            // The request body is the operation composed as JSON into an okio Buffer and read back
            // as a UTF-8 string. Inside awaitExchange the response body is read as a String and
            // parsed by Apollo into an ApolloResponse with data, errors or exception.
            webClient
                .post()
                .uri(url)
                .contentType(MediaType.APPLICATION_JSON)
                .body(Mono.just(Buffer().run { operation.composeJsonRequest(BufferedSinkJsonWriter(this)); readUtf8() }), String::class.java)
                .awaitExchange { clientResponse ->
                    operation.parseResponse(BufferedSourceJsonReader(Buffer().writeUtf8(clientResponse.awaitBody<String>())))
                }
        }

        // Errors are examined only when data is null; a response carrying both data and errors
        // returns the data and the errors are not logged.
        if (response.data == null) {
            // handleErrors either throws or, when the response has no errors list, returns
            // normally and falls through to the next statement.
            handleErrors(response, operation.name())
        }

        // Reached with null data only when handleErrors returned, for example after a parse
        // exception with no GraphQL errors, which ends in IllegalStateException.
        return response.data ?: throw IllegalStateException("Required value was null.")
    }

    /**
     * The logger is shared by all instances, since handleErrors lives in the companion.
     */
    companion object {
        private val LOG = LoggerFactory.getLogger(NewsApiGatewayService::class.java)

        // Logs the failure and maps known GraphQL errors to gateway exceptions.
        private fun <T : Operation.Data> handleErrors(response: ApolloResponse<T>, operationName: String) {
            // A parse or transport exception is logged but not rethrown; handling continues with
            // the error list.
            response.exception
                ?.let { LOG.error("Error while executing GraphQL-Query $operationName: $it") }

            // Without an errors list nothing is thrown here, leaving execute to throw
            // IllegalStateException.
            val errors = response.errors ?: return

            // Every error is logged before the mapping, so the log shows all of them even though
            // only one exception is raised.
            errors.forEach { LOG.error("Error while executing GraphQL-Query $operationName: $it") }

            when {
                // Checks run in order and the first match wins: a response with both a permission
                // error and a post-already-updated error yields ForbiddenException.
                errors.hasPermissionDenied() ||
                        errors.hasNotAllowed() -> throw ForbiddenException("User is not authorized to execute GraphQL-Query $operationName.")

                // Raised for the lastKnownModified conflict used by updatePost and pinPost.
                errors.hasPostAlreadyUpdated() -> throw PostAlreadyUpdatedException()
                // Comment-specific errors are checked only after the authorization and conflict
                // checks.
                errors.hasCommentWrongMimeType() -> throw CommentWrongMimeTypeException()
                // When no known error matches, the else branch throws a generic GraphQLException,
                // so this function never returns when errors are present.
                errors.hasCommentTooLong() -> throw CommentTooLongException()
                else -> throw GraphQLException()
            }
        }
    }
}
