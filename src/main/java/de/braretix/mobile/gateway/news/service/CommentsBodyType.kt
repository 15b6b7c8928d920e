/*
 * Type token that lets WebClient decode a comments response body as a String.
 */
package de.braretix.mobile.gateway.news.service

import org.springframework.core.ParameterizedTypeReference

class CommentsBodyType : ParameterizedTypeReference<String>()
