/*
 * A person's id, name, optional image and state, as news content shows it.
 */
package de.braretix.mobile.gateway.people.model.local

data class Profile(
    val id: String,
    val name: String,
    val imageUrl: String?,
    val state: ProfileState,
)
