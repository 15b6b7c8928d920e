package de.braretix.mobile.gateway.news.service

import org.springframework.core.ParameterizedTypeReference

/**
 * Type reference for reading a delete-comment response body as a `String`.
 */
class DeleteCommentBodyType : ParameterizedTypeReference<String>()
