/*
 * Shared converters from generated news fragments to the local Profile and Poll. Profiles taken
 * from likes first unwrap the nested profile fragment, then go through the same conversion. toPoll
 * leaves the decision on export and voting rights to the caller.
 */
package de.braretix.mobile.gateway.news.model.remote

import de.braretix.mobile.gateway.news.generated.fragment.LikeFragment
import de.braretix.mobile.gateway.news.generated.fragment.NewsProfileFragment
import de.braretix.mobile.gateway.news.generated.fragment.PollFragment
import de.braretix.mobile.gateway.news.model.Poll
import de.braretix.mobile.gateway.people.model.local.Profile
import de.braretix.mobile.gateway.people.model.local.ProfileState.Companion.toProfileState

fun NewsProfileFragment.toProfile(): Profile =
    Profile(id = id, name = name, imageUrl = imageUrl, state = status.toProfileState())

fun List<NewsProfileFragment>.toProfiles(): List<Profile> = map { it.toProfile() }

/**
 * JvmName keeps the two toProfiles overloads apart on the JVM, where their erased List signatures
 * would clash.
 */
@JvmName("likesToProfiles")
fun List<LikeFragment>.toProfiles(): List<Profile> = map { it.profile.newsProfileFragment.toProfile() }

/**
 * exportUrl is kept only when exportAllowed is true, and answers keep their order.
 */
fun toPoll(poll: PollFragment, exportAllowed: Boolean, voteAllowed: Boolean): Poll =
    Poll(
        id = poll.id,
        question = poll.question,
        allowMultipleAnswers = poll.allowMultipleAnswers,
        privacy = poll.privacy,
        answers = poll.answers.map { Poll.Answer(it.id, it.text, it.votesCount, it.votedByMe) },
        votersCount = poll.votersCount,
        exportUrl = poll.exportUrl.takeIf { exportAllowed },
        voteAllowed = voteAllowed,
    )
