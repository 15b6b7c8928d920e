package de.braretix.mobile.gateway.news.model

import de.braretix.mobile.gateway.news.generated.type.PostAttachmentsInput

/**
 * The post's attachments after the update: what is not listed is removed.
 */
data class UpdatePostAttachmentsData(
    val imageIds: List<String> = emptyList(),
    val fileIds: List<String> = emptyList(),
) {

    companion object {
        /**
         * Both lists default to empty, so leaving one out removes every attachment of that kind.
         */
        fun UpdatePostAttachmentsData.toAttachmentsInput(): PostAttachmentsInput =
            PostAttachmentsInput(imageIds = imageIds, fileIds = fileIds)
    }
}
