package de.braretix.mobile.gateway

import org.springframework.boot.autoconfigure.SpringBootApplication
import org.springframework.boot.autoconfigure.security.servlet.UserDetailsServiceAutoConfiguration

/**
 * Excluding this auto-configuration stops Spring Boot from creating its default in-memory user.
 */
@SpringBootApplication(exclude = [UserDetailsServiceAutoConfiguration::class])
class MobileGatewayApplication
