/*
 * Hooks two pieces into Spring MVC: a resolver that builds AuthorizationContext controller
 * parameters with the injected Accept-Language locale resolver, and the version-check interceptor.
 */
package de.braretix.mobile.gateway.common.configuration

import org.springframework.context.annotation.Configuration
import org.springframework.web.method.support.HandlerMethodArgumentResolver
import org.springframework.web.servlet.config.annotation.InterceptorRegistry
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer
import org.springframework.web.servlet.i18n.AcceptHeaderLocaleResolver

/**
 * Registers the AuthorizationContext argument resolver and the app version check with Spring MVC.
 */
@Configuration
class WebMvcConfiguration(private val acceptHeaderLocaleResolver: AcceptHeaderLocaleResolver) : WebMvcConfigurer {

    override fun addArgumentResolvers(resolvers: MutableList<HandlerMethodArgumentResolver>) {
        // This lets handlers such as NewsController's take an AuthorizationContext parameter with
        // no annotation on it.
        resolvers.add(AuthorizationContextResolver(acceptHeaderLocaleResolver))
    }

    override fun addInterceptors(registry: InterceptorRegistry) {
        // The interceptor is referenced without construction, so one shared instance is
        // registered.
        registry.addInterceptor(MobileAppVersionCheckRequestInterceptor)
    }
}
