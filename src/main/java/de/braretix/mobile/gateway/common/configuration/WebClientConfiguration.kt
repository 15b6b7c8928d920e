/*
 * Provides a request-scoped WebClient whose filter copies each gateway header from the incoming
 * servlet request onto every outgoing reactive request, and caps how much data the default codecs
 * buffer in memory.
 */
package de.braretix.mobile.gateway.common.configuration

import jakarta.servlet.http.HttpServletRequest
import org.springframework.beans.factory.annotation.Value
import org.springframework.boot.web.codec.CodecCustomizer
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.web.context.annotation.RequestScope
import org.springframework.web.reactive.function.client.ClientRequest
import org.springframework.web.reactive.function.client.ExchangeFilterFunction
import org.springframework.web.reactive.function.client.WebClient

@Configuration
class WebClientConfiguration {

    /**
     * Request-scoped, so each incoming request gets its own WebClient whose filter captures that
     * request's HttpServletRequest.
     */
    @Bean
    @RequestScope
    fun webClient(
        builder: WebClient.Builder,
        request: HttpServletRequest,
    ): WebClient {
        return builder
            .filter(commonRequestFilter(request))
            .build()
    }

    @Bean
    fun codecCustomizer(
        @Value("\${spring.codec.max-in-memory-size}")
        maxInMemorySize: Int,
    ): CodecCustomizer {
        // Applies spring.codec.max-in-memory-size, in bytes, as the buffer limit for the default
        // codecs.
        return CodecCustomizer { configurer ->
            configurer
                .defaultCodecs()
                .maxInMemorySize(maxInMemorySize)
        }
    }

    companion object {
        private inline fun ClientRequest.buildUpon(
            config: ClientRequest.Builder.() -> Unit,
        ): ClientRequest {
            // ClientRequest is immutable, so headers are added on a copy made by
            // ClientRequest.from and then built into a new request.
            return ClientRequest.from(this).apply(config).build()
        }

        private fun ClientRequest.Builder.addHeader(
            headerName: String,
            fromRequest: HttpServletRequest,
        ): ClientRequest.Builder {
            return header(headerName, fromRequest.getHeader(headerName))
        }
    }

    private fun commonRequestFilter(originalRequest: HttpServletRequest): ExchangeFilterFunction =
        ExchangeFilterFunction { request, next ->
            val updatedRequest = request.buildUpon {
                MobileGatewayConfiguration.API_GATEWAY_HEADERS.forEach { addHeader(it, originalRequest) }
            }
            next.exchange(updatedRequest)
        }
}
