/*
 * Builds the news settings from the server's config fragment plus the writeable channels and the
 * event-creation right, which the caller supplies separately.
 */
package de.braretix.mobile.gateway.news.model

import de.braretix.mobile.gateway.news.generated.fragment.ConfigFragment

data class NewsConfig(
    val commentMaxLength: Int,
    val commentAttachmentMimeTypes: List<String>,
    val writeableChannels: List<Channel>,
    val mayCreateEvent: Boolean,
) {

    companion object {
        /**
         * Only the comment length limit and the MIME types come from the fragment.
         */
        fun toNewsConfig(config: ConfigFragment, writeableChannels: List<Channel>, mayCreateEvent: Boolean): NewsConfig =
            NewsConfig(
                commentMaxLength = config.commentMaxLength,
                commentAttachmentMimeTypes = config.commentAttachmentMimeTypes,
                writeableChannels = writeableChannels,
                mayCreateEvent = mayCreateEvent,
            )
    }
}
