/*
 * Type token that tells Spring to read a response body as a String.
 */
package de.braretix.mobile.gateway.news.service

import org.springframework.core.ParameterizedTypeReference

internal class CommentsBodyTypeReference : ParameterizedTypeReference<String>()
