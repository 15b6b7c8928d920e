/*
 * The subscription state the wiki service reports after a change.
 */
package de.braretix.mobile.gateway.wiki.model

data class Subscription(val subscribed: Boolean)
