/*
 * Carries optional source data, its language and an error type, all defaulting to null.
 */
package de.braretix.mobile.gateway.toro.model.local

data class TranslationData<T>(
    val sourceData: T? = null,
    val sourceLanguage: TranslationLanguage? = null,
    val deeplErrorType: String? = null
)
