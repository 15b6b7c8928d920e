/*
 * Starts the Spring Boot application with its usual auto-configuration, but without Spring Boot's
 * default user details service setup.
 */
package de.braretix.mobile.gateway

import org.springframework.boot.autoconfigure.SpringBootApplication
import org.springframework.boot.autoconfigure.security.servlet.UserDetailsServiceAutoConfiguration
import org.springframework.boot.runApplication

@SpringBootApplication(exclude = [UserDetailsServiceAutoConfiguration::class])
class MobileGatewayApplication

fun main(args: Array<String>) {
    runApplication<MobileGatewayApplication>(*args)
}
