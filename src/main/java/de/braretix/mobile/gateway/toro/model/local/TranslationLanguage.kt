/*
 * Fixed set of supported language codes.
 */
package de.braretix.mobile.gateway.toro.model.local

enum class TranslationLanguage {
    BG, CS, DA, DE, EL, EN, ES, ET, FI, FR, HU, ID, IT, JA, KO, LT,
    LV, NB, NL, PL, PT, RO, RU, SK, SL, SV, TR, UK, ZH;

    companion object {
        /**
         * Matches case-insensitively ("de" becomes DE); unknown codes make valueOf throw
         * IllegalArgumentException.
         */
        fun String.toTranslationLanguage(): TranslationLanguage = valueOf(this.uppercase())
    }
}
