/*
 * Exposes the system clock in UTC as an injectable bean, so time-dependent beans share one time
 * source.
 */
package de.braretix.mobile.gateway.common.configuration

import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import java.time.Clock

@Configuration
@Suppress("SpringFacetCodeInspection")
open class ClockConfiguration {

    @Bean
    open fun clock(): Clock {
        return Clock.systemUTC()
    }

}
