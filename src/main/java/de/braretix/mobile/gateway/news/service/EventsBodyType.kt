/*
 * Type token for decoding an events response body as a String.
 */
package de.braretix.mobile.gateway.news.service

import org.springframework.core.ParameterizedTypeReference

class EventsBodyType : ParameterizedTypeReference<String>()
