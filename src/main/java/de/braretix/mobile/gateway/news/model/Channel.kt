/*
 * Gateway view of a news channel, mapped from the generated ChannelFragment with the image id
 * turned into a URL.
 */
package de.braretix.mobile.gateway.news.model

import de.braretix.mobile.gateway.news.generated.fragment.ChannelFragment
import de.braretix.mobile.gateway.news.generated.type.ChannelAction

data class Channel(
    val id: String,
    val title: String,
    val description: String?,
    val imageUrl: String?,
    val subscribed: Boolean,
    val notificationsEnabled: Boolean,
    val mayCreatePost: Boolean,
    val mayCreateEvent: Boolean,
) {

    companion object {
        /**
         * imageUrl is built only when imageId is present, else it is null. allowedActions
         * collapses into two flags: [CREATE_POST] gives mayCreatePost true and mayCreateEvent
         * false, and any other action in the list is not carried over.
         */
        fun toChannel(channel: ChannelFragment, getImageUrl: (String) -> String): Channel =
            Channel(
                id = channel.id,
                title = channel.title,
                description = channel.description,
                imageUrl = channel.imageId?.let(getImageUrl),
                subscribed = channel.subscribed,
                notificationsEnabled = channel.notificationsEnabled,
                mayCreatePost = ChannelAction.CREATE_POST in channel.allowedActions,
                mayCreateEvent = ChannelAction.CREATE_EVENT in channel.allowedActions,
            )

        /**
         * One Channel per fragment, in order, all sharing the same URL builder.
         */
        fun toChannels(channels: List<ChannelFragment>, getImageUrl: (String) -> String): List<Channel> =
            channels.map { toChannel(it, getImageUrl) }
    }
}
