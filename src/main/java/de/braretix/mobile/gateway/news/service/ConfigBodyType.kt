/*
 * Type token that lets WebClient decode a config response body as a String.
 */
package de.braretix.mobile.gateway.news.service

import org.springframework.core.ParameterizedTypeReference

class ConfigBodyType : ParameterizedTypeReference<String>()
