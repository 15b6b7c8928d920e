/*
 * Exposes the permission request connector as a bean pointed at the just.permission.api.url
 * endpoint.
 */
package de.braretix.mobile.gateway.common.configuration

import de.braretix.permission.client.rest.JustPermissionRequestConnector
import de.braretix.permission.client.rest.PermissionRequestConnector
import org.springframework.beans.factory.annotation.Value
import org.springframework.boot.web.client.RestTemplateBuilder
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
class PermissionRequestConnectorConfig(
    @Value("\${just.permission.api.url}")
    private val permissionApiUrl: String,
) {
    @Bean
    fun permissionRequestConnector(restTemplateBuilder: RestTemplateBuilder): PermissionRequestConnector {
        // The RestTemplate comes from the injected Boot builder as it is configured; this class
        // adds no request initializer or header forwarding of its own.
        return JustPermissionRequestConnector(
            permissionApiUrl,
            restTemplateBuilder.build(),
        )
    }
}
