/*
 * Builds the application's Jackson ObjectMapper. It gets Kotlin support from jacksonObjectMapper,
 * handles java.time types through JavaTimeModule, and uses a custom serializer for DriveId.
 */
package de.braretix.mobile.gateway.common.configuration

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import de.braretix.mobile.gateway.drive.model.local.DriveId
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
@Suppress("SpringFacetCodeInspection")
open class ObjectMapperConfiguration {

    @Bean
    open fun objectMapper(): ObjectMapper {
        // With both nanosecond features off, java.time values written or read as numeric
        // timestamps use milliseconds, so an Instant 1.5 seconds after the epoch becomes 1500
        // instead of 1.500000000. Disabling FAIL_ON_UNKNOWN_PROPERTIES makes deserialization
        // ignore JSON properties that have no matching field instead of failing.
        return jacksonObjectMapper()
                .registerModule(JavaTimeModule())
                .registerModule(
                        SimpleModule()
                                .addSerializer(
                                        DriveId::class.java,
                                        DriveId.DefaultJsonSerializer()
                                )
                )
                .disable(SerializationFeature.WRITE_DATE_TIMESTAMPS_AS_NANOSECONDS)
                .disable(DeserializationFeature.READ_DATE_TIMESTAMPS_AS_NANOSECONDS)
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
    }

}
