/*
 * Subclasses ParameterizedTypeReference with String so Spring can resolve that body type at
 * runtime.
 */
package de.braretix.mobile.gateway.news.service

import org.springframework.core.ParameterizedTypeReference

class GetPostsTypeReference : ParameterizedTypeReference<String>()
