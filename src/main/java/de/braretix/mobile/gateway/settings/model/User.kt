package de.braretix.mobile.gateway.settings.model

import de.braretix.mobile.gateway.people.model.local.Birthday
import de.braretix.mobile.gateway.toro.model.local.TranslationLanguage

/**
 * The calling user as the apps show it.
 */
data class User(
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
