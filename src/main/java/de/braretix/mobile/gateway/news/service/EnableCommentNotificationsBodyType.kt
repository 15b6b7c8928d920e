/*
 * Gives a reusable Spring type token for reading a body as String.
 */
package de.braretix.mobile.gateway.news.service

import org.springframework.core.ParameterizedTypeReference

internal class EnableCommentNotificationsBodyType: ParameterizedTypeReference<String>()
