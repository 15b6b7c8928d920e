/*
 * A list of posts, in the order the caller built it.
 */
package de.braretix.mobile.gateway.news.model

data class Feed(
    val posts: List<Post>,
)
