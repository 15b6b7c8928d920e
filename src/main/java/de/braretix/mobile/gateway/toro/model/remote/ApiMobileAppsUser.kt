/*
 * Holds one user's profile as immutable values; email, birthday and preferred translation language
 * may be null, and a flag marks whether terms must be accepted.
 */
package de.braretix.mobile.gateway.toro.model.remote

import de.braretix.mobile.gateway.people.model.local.Birthday
import de.braretix.mobile.gateway.toro.model.local.TranslationLanguage

data class ApiMobileAppsUser(
    val profileId: String,
    val name: String,
    val firstName: String,
    val lastName: String,
    val email: String?,
    val imageId: String,
    val birthday: Birthday?,
    val termsAcceptanceRequired: Boolean,
    val preferredTranslationLanguage: TranslationLanguage?,
)
