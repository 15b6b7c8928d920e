// Stand-in back-end: the news GraphQL API (channels, posts, comments, likes, polls, events), executing
// the gateway's own schema (src/main/graphql/schema.graphqls, copied in as a resource by the pom).
package de.braretix.stub.backend

import graphql.ExecutionInput
import graphql.GraphQL
import graphql.GraphQLContext
import graphql.GraphqlErrorException
import graphql.execution.CoercedVariables
import graphql.execution.DataFetcherResult
import graphql.language.IntValue
import graphql.language.StringValue
import graphql.language.Value
import graphql.schema.Coercing
import graphql.schema.CoercingParseLiteralException
import graphql.schema.CoercingParseValueException
import graphql.schema.DataFetcher
import graphql.schema.DataFetchingEnvironment
import graphql.schema.GraphQLScalarType
import graphql.schema.idl.RuntimeWiring
import graphql.schema.idl.SchemaGenerator
import graphql.schema.idl.SchemaParser
import graphql.schema.idl.TypeRuntimeWiring
import org.springframework.core.io.ClassPathResource
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RestController
import org.springframework.web.servlet.support.ServletUriComponentsBuilder
import java.time.Instant
import java.util.Locale

/**
 * Answers a single POST endpoint by running the GraphQL request body against a schema read from
 * the classpath, with data fetchers wired in the constructor over in-memory maps of channels,
 * subscriptions, posts, comments and likes that start with seeded sample data. Each request first
 * asks Caller for the profile id, then runs the whole execution while holding the lock on this
 * controller with me set to that id, so derived fields such as liked, read, subscribed and
 * allowedActions are computed for that profile. Mutations check rights through rightsOf and the
 * post's author, and a refusal is thrown as a GraphqlErrorException carrying a code, which ends up
 * in the errors part of the map that toSpecification returns. Ids come from one counter per
 * prefix, so the four seeded posts become post-1 to post-4 and the next added post is post-5.
 */
data class GraphQLRequest(val query: String, val operationName: String?, val variables: Map<String, Any?>?)

/**
 * Rights: a channel's writers (CREATE_POST) and a post's author may UPDATE, DELETE, PIN it and
 * export its poll; everyone may COMMENT unless comments are disabled, and VOTE once on its poll.
 * Texts are not translated: with a targetLanguage, titles and texts are marked with it.
 */
@RestController
class NewsStub(private val caller: Caller) {

    class Profile(val id: String, val name: String, val imageUrl: String? = null, val status: String = "ACTIVE")
    class Event(var startDate: Long, var endDate: Long, var attendanceEnabled: Boolean, var maxAttendees: Int?)
    class Reaction(val id: String, val profileId: String)

    class Reactions(val data: List<Reaction>)

    inner class Channel(val id: String, val title: String, val description: String?, val imageId: String? = null) {
        val subscribed get() = me in subscriptions[id].orEmpty()
        val notificationsEnabled get() = subscriptions[id]?.get(me) == true
        val allowedActions get() = rightsOf(id)
        val subscribersCount get() = subscriptions[id].orEmpty().size
    }

    inner class PollAnswer(val id: String, val text: String) {
        val voters = mutableSetOf<String>()
        val votesCount get() = voters.size
        val votedByMe get() = me in voters
    }

    inner class Poll(val id: String, val question: String, val allowMultipleAnswers: Boolean, val privacy: String, val answers: List<PollAnswer>) {
        val votersCount get() = answers.flatMap { it.voters }.toSet().size
    }

    inner class Post(val id: String, var channelId: String, val authorId: String, var title: String, var text: String, var quillDelta: String) {
        var publishDate = now()
        var modified = now()
        var deletionDate: Long? = null
        var pin = false
        var pinExpirationDate: Long? = null
        var commentsDisabled = false
        var imageIds = listOf<String>()
        var fileIds = listOf<String>()
        var event: Event? = null
        var poll: Poll? = null
        val readBy = mutableSetOf<String>()
        val commentNotifications = mutableSetOf(authorId)

        val author get() = profile(authorId)
        val pinned get() = pin && (pinExpirationDate ?: Long.MAX_VALUE) > now()
        val live get() = (deletionDate ?: Long.MAX_VALUE) > now()
        val published get() = publishDate <= now()
        val read get() = me in readBy
        val liked get() = likes[id].orEmpty().any { it.profileId == me }
        val likesCount get() = likes[id].orEmpty().size
        val comments get() = allComments.values.filter { it.postId == id && it.parentId == null }
        val commentsCount get() = allComments.values.count { it.postId == id }
        val commentNotificationsEnabled get() = me in commentNotifications
        val mayEdit get() = authorId == me || "CREATE_POST" in rightsOf(channelId)
        val allowedActions
            get() = buildList {
                if (mayEdit) addAll(listOf("UPDATE", "DELETE", "PIN"))
                if (!commentsDisabled) add("COMMENT")
                if (poll?.answers?.none { me in it.voters } == true) add("VOTE")
                if (mayEdit && poll != null) add("POLL_EXPORT")
            }

        /** Sets what the add or update input holds; a date sent as null is cleared. */
        @Suppress("UNCHECKED_CAST")
        fun update(input: Map<String, Any?>) {
            (input["channelId"] as String?)?.let { channelId = it }
            (input["title"] as String?)?.let { title = it }
            (input["text"] as String?)?.let { text = it }
            (input["quillDelta"] as String?)?.let { quillDelta = it }
            (input["attachments"] as Map<String, List<String>>?)?.let { imageIds = it.getValue("imageIds"); fileIds = it.getValue("fileIds") }
            if ("publishDate" in input) publishDate = input["publishDate"] as Long? ?: now()
            if ("deletionDate" in input) deletionDate = input["deletionDate"] as Long?
            if (input["removeDeleteDate"] == true) deletionDate = null
            if ("pinExpirationDate" in input) pinExpirationDate = input["pinExpirationDate"] as Long?
            (input["pinned"] as Boolean?)?.let { pin = it }
            (input["commentsDisabled"] as Boolean?)?.let { commentsDisabled = it }
            if (input["deletePoll"] == true) poll = null
            (input["poll"] as Map<String, Any?>?)?.let {
                poll = newPoll(it["question"] as String, it["answers"] as List<String>, it["allowMultipleAnswers"] as Boolean, it["privacy"] as String)
            }
            (input["event"] as Map<String, Any?>?)?.let { changes ->
                val target = event ?: Event(now(), now(), false, null).also { event = it }
                (changes["startDate"] as Long?)?.let { target.startDate = it }
                (changes["endDate"] as Long?)?.let { target.endDate = it }
                (changes["attendanceEnabled"] as Boolean?)?.let { target.attendanceEnabled = it }
                (changes["maxAttendees"] as Int?)?.let { target.maxAttendees = it }
                if (changes["removeMaxAttendees"] == true) target.maxAttendees = null
            }
        }
    }

    inner class Comment(val id: String, val postId: String, val parentId: String?, val authorId: String) {
        var text = ""
        var quillDelta = ""
        var attachmentIds = listOf<String>()
        val created = now()

        val author get() = profile(authorId)
        val liked get() = likes[id].orEmpty().any { it.profileId == me }
        val likesCount get() = likes[id].orEmpty().size
        val responses get() = allComments.values.filter { it.parentId == id }
        val reference get() = parentId?.let { allComments[it] } ?: posts[postId]

        /** Sets the text and attachments the input holds, refusing a long text or a file of another type. */
        @Suppress("UNCHECKED_CAST")
        fun update(input: Map<String, Any?>) {
            val content = input["text"] as Map<String, String>?
            if (content != null && content.getValue("text").length > COMMENT_MAX_LENGTH) {
                throw newsError("COMMENT_TOO_LONG", "A comment has at most $COMMENT_MAX_LENGTH characters.")
            }
            val attachments = input["attachmentIds"] as List<String>?
            if (attachments.orEmpty().any { it.substringAfterLast('.', "").lowercase() !in ATTACHMENT_TYPES.keys + "" }) {
                throw newsError("COMMENT_WRONG_MIME_TYPE", "Attachments must be of the types ${ATTACHMENT_TYPES.values.toSet()}.")
            }
            content?.let { text = it.getValue("text"); quillDelta = it.getValue("quillDelta") }
            attachments?.let { attachmentIds = it }
        }
    }

    /** The calling profile; set for each request, which runs while holding the lock on this stand-in. */
    private var me = ""
    private val counters = mutableMapOf<String, Int>()
    private val profiles = listOf(Profile("profile-1", "Anna Berg"), Profile("profile-2", "Ben Roth")).associateBy { it.id }
    private val channels = listOf(
        Channel("1", "Company news", "What happens at the company"),
        Channel("2", "IT", "Systems and maintenance"),
        Channel("3", "Canteen", "Menus and opening hours"),
    ).associateBy { it.id }
    /** Channel id to the subscribed profiles, each with its notifications flag. */
    private val subscriptions = mutableMapOf("1" to mutableMapOf("profile-1" to true, "profile-2" to false), "2" to mutableMapOf("profile-1" to false))
    /** Channel id to the profiles that may write there, with their channel actions. */
    private val rights = mapOf("1" to mapOf("profile-1" to listOf("CREATE_POST", "CREATE_EVENT")), "2" to mapOf("profile-1" to listOf("CREATE_POST")))
    private val posts = linkedMapOf<String, Post>()
    private val allComments = linkedMapOf<String, Comment>()
    /** Post or comment id to its likes. */
    private val likes = mutableMapOf<String, MutableList<Reaction>>()
    private val graphQL: GraphQL

    init {
        val day = 24 * 3600L
        val welcome = addSeedPost("1", "Welcome to the news", "Here you find what happens at the company.") {
            publishDate = now() - 2 * day
            pin = true
            readBy += "profile-1"
        }
        addSeedPost("1", "Team lunch", "Let us find a day for the team lunch.") {
            publishDate = now() - day
            poll = newPoll("Which day suits you?", listOf("Tuesday", "Thursday"), false, "PUBLIC").apply { answers[1].voters += "profile-2" }
        }
        addSeedPost("1", "Summer party", "Join us in the garden.") { event = Event(now() + 30 * day, now() + 30 * day + 5 * 3600, true, 50) }
        addSeedPost("2", "Maintenance window", "The mail server is down for an hour.") { publishDate = now() + day }
        val question = Comment(newId("comment"), welcome.id, null, "profile-2").apply { text = "Great to be here!"; quillDelta = delta(text) }
        val answer = Comment(newId("comment"), welcome.id, question.id, "profile-1").apply { text = "Welcome, Ben!"; quillDelta = delta(text) }
        listOf(question, answer).forEach { allComments[it.id] = it }
        likes[welcome.id] = mutableListOf(Reaction(newId("reaction"), "profile-2"))

        val scalars = listOf("PostId", "ProfileId", "ReactionId", "ReferenceId").map { scalarType(it) { value -> value.toString() } } +
            scalarType("Timestamp") { value -> (value as? Number)?.toLong() ?: value.toString().toLong() }
        val wiring = RuntimeWiring.newRuntimeWiring().apply { scalars.forEach { scalar(it) } }
            .type(fetchers("Query", *queries()))
            .type(fetchers("Mutation", *mutations()))
            .type(fetchers("Post",
                "title" to DataFetcher { translate(it.getSource<Post>()!!.title, it.getLocalContext()) },
                "text" to DataFetcher { translate(it.getSource<Post>()!!.text, it.getLocalContext()) },
                "translationContext" to DataFetcher { env -> env.getLocalContext<String>()?.let { mapOf("targetLanguage" to it) } }))
            .type(fetchers("Comment", "text" to DataFetcher { translate(it.getSource<Comment>()!!.text, it.getLocalContext()) }))
            .type(fetchers("Channel", "subscribers" to DataFetcher { env ->
                val filter = env.arg<String>("filter")
                page(env, subscriptions[env.getSource<Channel>()!!.id].orEmpty().keys.map(::profile).filter { it.name.contains(filter, ignoreCase = true) })
            }))
            .type(fetchers("Poll", "exportUrl" to DataFetcher { env ->
                ServletUriComponentsBuilder.fromCurrentContextPath().path("/news/polls/{id}/export").queryParam("language", env.arg<String>("language"))
                    .buildAndExpand(env.getSource<Poll>()!!.id).toUriString()
            }))
            .type(fetchers("Reaction", "profile" to DataFetcher { profile(it.getSource<Reaction>()!!.profileId) }))
            .type(TypeRuntimeWiring.newTypeWiring("PostCommentReference")
                .typeResolver { it.schema.getObjectType(if (it.getObject<Any>() is Post) "Post" else "Comment") })
            .build()
        val schema = ClassPathResource("news/schema.graphqls").inputStream.use { SchemaParser().parse(it.reader()) }
        graphQL = GraphQL.newGraphQL(SchemaGenerator().makeExecutableSchema(schema, wiring)).build()
    }

    @PostMapping("/news/graphql")
    fun graphql(@RequestBody request: GraphQLRequest): Map<String, Any?> {
        val profileId = caller.profileId()
        synchronized(this) {
            me = profileId
            return graphQL.execute(
                ExecutionInput.newExecutionInput(request.query).operationName(request.operationName).variables(request.variables.orEmpty())
            ).toSpecification()
        }
    }

    private fun queries() = arrayOf(
        "config" to DataFetcher { mapOf("commentMaxLength" to COMMENT_MAX_LENGTH, "commentAttachmentMimeTypes" to ATTACHMENT_TYPES.values.distinct()) },
        "channels" to DataFetcher { channels.values.toList() },
        "channel" to DataFetcher { channels[it.arg<String>("id")] },
        "channelPosts" to DataFetcher { env ->
            val scheduled = env.arg<Boolean>("scheduled")
            translated(env, page(env, livePosts().filter {
                it.channelId == env.arg<String>("channelId") && (if (scheduled) !it.published && it.mayEdit else it.published) &&
                    (!env.arg<Boolean>("pinned") || it.pinned)
            }))
        },
        "feed" to DataFetcher { env -> translated(env, page(env, feedPosts().filter { !env.arg<Boolean>("pinned") || it.pinned })) },
        "events" to DataFetcher { env -> translated(env, page(env, feedPosts().filter { it.event != null }.sortedBy { it.event!!.startDate })) },
        "post" to DataFetcher { env -> translated(env, posts[env.arg<String>("id")]?.takeIf { it.live }) },
        "likes" to DataFetcher { Reactions(likes[it.arg<String>("itemId")].orEmpty()) },
        "postsUnreadCount" to DataFetcher { feedPosts().count { !it.read } },
    )

    private fun mutations() = arrayOf(
        "subscribeChannel" to DataFetcher { env ->
            findChannel(env.arg("channelId")).also { subscriptions.getOrPut(it.id) { mutableMapOf() }[me] = env.arg("notificationsEnabled") }
        },
        "unsubscribeChannel" to DataFetcher { env -> findChannel(env.arg("channelId")).also { subscriptions[it.id]?.remove(me) } },
        "addPost" to DataFetcher { env ->
            val input = env.arg<Map<String, Any?>>("input")
            val channelActions = rightsOf(input["channelId"] as String)
            if ("CREATE_POST" !in channelActions || input["event"] != null && "CREATE_EVENT" !in channelActions) {
                throw denied()
            }
            val post = Post(newId("post"), input["channelId"] as String, me, "", "", "").apply { update(input); pin = pinExpirationDate != null }
            translated(env, post.also { posts[it.id] = it })
        },
        "updatePost" to DataFetcher { env ->
            val input = env.arg<Map<String, Any?>>("input")
            val post = findPost(input["postId"] as String)
            if (!post.mayEdit || (input["channelId"] as String?)?.let { "CREATE_POST" !in rightsOf(it) } == true) {
                throw denied()
            }
            if ((input["lastKnownModified"] as Long) < post.modified) {
                throw newsError("POST_ALREADY_UPDATED", "Post ${post.id} was changed at ${post.modified}.")
            }
            post.update(input)
            post.modified = maxOf(now(), post.modified + 1)
            translated(env, post)
        },
        "deletePost" to DataFetcher { env ->
            val post = findPost(env.arg("postId"))
            if (!post.mayEdit) {
                throw denied()
            }
            posts.remove(post.id)
            allComments.values.filter { it.postId == post.id }.forEach { remove(it) }
            likes.remove(post.id)
            true
        },
        "markPostAsRead" to DataFetcher { findPost(it.arg("postId")).readBy += me; true },
        "markFeedAsRead" to DataFetcher { feedPosts().forEach { it.readBy += me }; true },
        "setOwnCommentNotificationsEnabled" to DataFetcher { env ->
            val post = findPost(env.arg("postId"))
            if (env.arg("enabled")) post.commentNotifications += me else post.commentNotifications -= me
            translated(env, post)
        },
        "addLike" to DataFetcher { env ->
            val itemId = env.arg<String>("itemId")
            if (itemId !in posts && itemId !in allComments) {
                throw newsError("NOT_FOUND", "No post or comment $itemId.")
            }
            val itemLikes = likes.getOrPut(itemId) { mutableListOf() }
            itemLikes.find { it.profileId == me } ?: Reaction(newId("reaction"), me).also { itemLikes += it }
        },
        "removeLike" to DataFetcher { env -> likes[env.arg("itemId")]?.let { itemLikes -> itemLikes.find { it.profileId == me }?.also { itemLikes -= it } } },
        "votePoll" to DataFetcher { env ->
            val post = posts.values.find { it.poll?.id == env.arg<String>("pollId") } ?: throw newsError("NOT_FOUND", "No poll ${env.arg<String>("pollId")}.")
            if ("VOTE" !in post.allowedActions) {
                throw denied()
            }
            val poll = post.poll!!
            val answers = poll.answers.filter { it.id in env.arg<List<String>>("yesAnswers") }
            if (answers.isEmpty() || answers.size > 1 && !poll.allowMultipleAnswers) {
                throw newsError("BAD_USER_INPUT", "Choose ${if (poll.allowMultipleAnswers) "answers" else "one answer"} of poll ${poll.id}.")
            }
            answers.forEach { it.voters += me }
            poll
        },
        "addComment" to DataFetcher { env ->
            val input = env.arg<Map<String, Any?>>("input")
            val referenceId = input["referenceId"] as String
            val replyTo = allComments[referenceId]
            val post = findPost(replyTo?.postId ?: referenceId)
            if ("COMMENT" !in post.allowedActions) {
                throw denied()
            }
            Comment(newId("comment"), post.id, replyTo?.let { it.parentId ?: it.id }, me).apply { update(input) }.also { allComments[it.id] = it }
        },
        "updateComment" to DataFetcher { env ->
            val input = env.arg<Map<String, Any?>>("input")
            val comment = findComment(input["commentId"] as String)
            if (comment.authorId != me) {
                throw denied()
            }
            translated(env, comment.apply { update(input) })
        },
        "deleteComment" to DataFetcher { env ->
            val comment = findComment(env.arg("commentId"))
            if (comment.authorId != me && posts[comment.postId]?.mayEdit != true) {
                throw denied()
            }
            remove(comment)
            true
        },
    )

    private fun addSeedPost(channelId: String, title: String, text: String, setUp: Post.() -> Unit) =
        Post(newId("post"), channelId, "profile-1", title, text, delta(text)).apply(setUp).also { it.modified = it.publishDate; posts[it.id] = it }

    private fun newPoll(question: String, answers: List<String>, allowMultipleAnswers: Boolean, privacy: String) =
        Poll(newId("poll"), question, allowMultipleAnswers, privacy, answers.map { PollAnswer(newId("answer"), it) })

    private fun remove(comment: Comment) {
        allComments.values.filter { it.parentId == comment.id }.forEach { remove(it) }
        allComments.remove(comment.id)
        likes.remove(comment.id)
    }

    private fun livePosts() = posts.values.filter { it.live }.sortedByDescending { it.publishDate }

    /** The published posts of the channels the caller subscribed to, newest first. */
    private fun feedPosts() = livePosts().filter { it.published && me in subscriptions[it.channelId].orEmpty() }

    private fun rightsOf(channelId: String) = rights[channelId]?.get(me).orEmpty()

    private fun profile(id: String) = profiles[id] ?: Profile(id, id)

    private fun findChannel(id: String) = channels[id] ?: throw newsError("NOT_FOUND", "No channel $id.")

    private fun findPost(id: String) = posts[id]?.takeIf { it.live } ?: throw newsError("NOT_FOUND", "No post $id.")

    private fun findComment(id: String) = allComments[id] ?: throw newsError("NOT_FOUND", "No comment $id.")

    private fun denied() = newsError("PERMISSION_DENIED", "Profile $me may not do this.")

    /** A refused operation; the gateway reads its kind from extensions.code. */
    private fun newsError(code: String, message: String) =
        GraphqlErrorException.newErrorException().message(message).extensions(mapOf("code" to code)).build()

    private fun newId(prefix: String) = "$prefix-${counters.merge(prefix, 1, Int::plus)}"

    companion object {
        const val COMMENT_MAX_LENGTH = 1000
        /** Attachment ids are file names or bare ids; a file name must end in one of these extensions. */
        val ATTACHMENT_TYPES = mapOf("png" to "image/png", "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "pdf" to "application/pdf")

        private fun now() = Instant.now().epochSecond

        private fun delta(text: String) = """{"ops":[{"insert":"$text\n"}]}"""

        /** The stand-in cannot translate: it marks the text with the requested language. */
        private fun translate(text: String, targetLanguage: String?) = targetLanguage?.let { "[$it] $text" } ?: text

        /** Child fields read the requested targetLanguage from the local context. */
        private fun translated(env: DataFetchingEnvironment, data: Any?) =
            DataFetcherResult.newResult<Any>().data(data).localContext(env.getArgument<String>("targetLanguage")).build()

        private fun <T> page(env: DataFetchingEnvironment, items: List<T>) = items.drop(env.arg("offset")).take(env.arg("limit"))

        @Suppress("UNCHECKED_CAST")
        private fun <T : Any> DataFetchingEnvironment.arg(name: String): T = getArgument<T>(name) as T

        private fun fetchers(type: String, vararg fetchers: Pair<String, DataFetcher<*>>) =
            TypeRuntimeWiring.newTypeWiring(type).dataFetchers(mapOf(*fetchers))

        private fun scalarType(name: String, parse: (Any) -> Any) = GraphQLScalarType.newScalar().name(name).coercing(object : Coercing<Any, Any> {
            override fun serialize(value: Any, context: GraphQLContext, locale: Locale) = value

            override fun parseValue(input: Any, context: GraphQLContext, locale: Locale) =
                runCatching { parse(input) }.getOrElse { throw CoercingParseValueException("Not a $name: $input") }

            override fun parseLiteral(input: Value<*>, variables: CoercedVariables, context: GraphQLContext, locale: Locale) =
                parseValue(
                    when (input) {
                        is StringValue -> input.value as Any
                        is IntValue -> input.value as Any
                        else -> throw CoercingParseLiteralException("Not a $name: $input")
                    }, context, locale
                )
        }).build()
    }
}
