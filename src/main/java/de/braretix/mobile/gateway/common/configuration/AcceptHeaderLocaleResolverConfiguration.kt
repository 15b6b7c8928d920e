/*
 * Registers the locale resolver that reads each request's Accept-Language header, limited to
 * German and English.
 */
package de.braretix.mobile.gateway.common.configuration

import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.web.servlet.i18n.AcceptHeaderLocaleResolver
import java.util.Locale

@Configuration
@Suppress("SpringFacetCodeInspection")
open class AcceptHeaderLocaleResolverConfiguration {

    companion object {
        /**
         * Public so that other code can fall back to the same locale when header resolution yields
         * nothing.
         */
        val DEFAULT_LOCALE: Locale = Locale.ENGLISH
        private val SUPPORTED_LOCALES = listOf(Locale.GERMAN, Locale.ENGLISH)
    }

    @Bean
    open fun acceptHeaderLocaleResolver(): AcceptHeaderLocaleResolver {
        val acceptHeaderLocaleResolver = AcceptHeaderLocaleResolver()
        acceptHeaderLocaleResolver.setDefaultLocale(DEFAULT_LOCALE)
        // The resolver returns the default, English, when the header is absent or names only
        // languages outside this list, such as French.
        acceptHeaderLocaleResolver.setSupportedLocales(SUPPORTED_LOCALES)
        return acceptHeaderLocaleResolver
    }

}
