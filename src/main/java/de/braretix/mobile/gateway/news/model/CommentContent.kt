/*
 * A comment's text, Quill delta and optional single attachment id.
 */
package de.braretix.mobile.gateway.news.model

data class CommentContent(
    val text: String,
    val quillDelta: String,
    val attachmentId: String? = null,
)
