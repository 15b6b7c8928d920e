/*
 * Configures RestClient builders that Spring Boot creates: each gets an extra Jackson converter
 * using the application's ObjectMapper, and a request-scoped initializer copies each gateway
 * header from the incoming servlet request onto every outgoing client request.
 */
package de.braretix.mobile.gateway.common.configuration

import com.fasterxml.jackson.databind.ObjectMapper
import jakarta.servlet.http.HttpServletRequest
import org.springframework.boot.web.client.RestClientCustomizer
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.http.client.ClientHttpRequest
import org.springframework.http.client.ClientHttpRequestInitializer
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter
import org.springframework.web.context.annotation.RequestScope

@Configuration
class RestClientConfiguration {

    @Bean
    fun restClientCustomizer(objectMapper: ObjectMapper): RestClientCustomizer {
        return RestClientCustomizer {
            it.messageConverters { converters -> converters.add(MappingJackson2HttpMessageConverter(objectMapper)) }
        }
    }

    @Bean
    @RequestScope
    fun commonRequestInitializer(originalRequest: HttpServletRequest): ClientHttpRequestInitializer {
        return ClientHttpRequestInitializer { request ->
            MobileGatewayConfiguration.API_GATEWAY_HEADERS.forEach { addHeader(request, it, originalRequest) }
        }
    }

    companion object {
        private fun addHeader(
            clientRequest: ClientHttpRequest,
            headerName: String,
            fromRequest: HttpServletRequest,
        ) {
            // getHeader yields only the first value, or null when the incoming request lacks the
            // header; whatever it returns is added unchanged.
            clientRequest.headers.add(headerName, fromRequest.getHeader(headerName))
        }
    }

}
