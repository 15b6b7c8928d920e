package de.braretix.mobile.gateway.news.util

import de.braretix.mobile.gateway.news.generated.type.CsvExportLanguage
import java.util.Locale

/**
 * Poll exports come in German or English, like the gateway's own locales.
 */
fun Locale.toCsvExportLanguage(): CsvExportLanguage =
    if (language == Locale.GERMAN.language) CsvExportLanguage.DE else CsvExportLanguage.EN
