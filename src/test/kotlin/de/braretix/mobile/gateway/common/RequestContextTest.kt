/*
 * Unit tests without a Spring context for what each request carries. They cover the app version
 * read from User-Agent, its minimum check, and the AuthorizationContext built from the security
 * context's token and Accept-Language.
 */
package de.braretix.mobile.gateway.common

import de.braretix.jwtfilter.JwtAuthenticationToken
import de.braretix.mobile.gateway.authorization.model.AuthorizationContext
import de.braretix.mobile.gateway.common.configuration.AcceptHeaderLocaleResolverConfiguration
import de.braretix.mobile.gateway.common.configuration.AuthorizationContextResolver
import de.braretix.mobile.gateway.common.model.MobileAppVersion
import de.braretix.mobile.gateway.common.model.MobileAppVersion.Client
import de.braretix.mobile.gateway.common.model.MobileAppVersion.Companion.toMobileAppVersion
import de.braretix.mobile.gateway.exception.InvalidClientVersionException
import org.assertj.core.api.Assertions.assertThat
import org.assertj.core.api.Assertions.assertThatThrownBy
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.springframework.mock.web.MockHttpServletRequest
import org.springframework.security.core.context.SecurityContextHolder
import org.springframework.web.context.request.ServletWebRequest
import java.util.Locale

class RequestContextTest {

    /**
     * The resolver test puts a token into the thread-bound SecurityContextHolder; clearing it
     * keeps later tests on the same thread from seeing it.
     */
    @AfterEach
    fun clearSecurityContext() = SecurityContextHolder.clearContext()

    /**
     * Reads the version from a mock request carrying only this User-Agent.
     */
    private fun versionOf(userAgent: String) = MockHttpServletRequest().apply { addHeader("User-Agent", userAgent) }.toMobileAppVersion()

    @Test
    fun `app versions are read from the user agent`() {
        // Android takes the number as given. iOS major.minor.patch becomes major*1,000,000 +
        // minor*1,000 + patch, so 4.26 gives 4_026_000 and 4.0.1 gives 4_000_001.
        assertThat(versionOf("JustSocial/50300 (Android/14; Pixel)")).isEqualTo(MobileAppVersion(Client.ANDROID, 50300))
        assertThat(versionOf("JustSocial/4.26 Build/7 iOS/17")).isEqualTo(MobileAppVersion(Client.IOS, 4_026_000))
        assertThat(versionOf("JustSocial/4.0.1 Build/7 iOS/17")).isEqualTo(MobileAppVersion(Client.IOS, 4_000_001))
        // A number too large for the version gives -1, and a User-Agent without the app prefix
        // gives UNKNOWN_CLIENT_VERSION.
        assertThat(versionOf("JustSocial/99999999999999999999 (Android/14)")).isEqualTo(MobileAppVersion(Client.ANDROID, -1))
        assertThat(versionOf("Mozilla/5.0")).isEqualTo(MobileAppVersion.UNKNOWN_CLIENT_VERSION)
    }

    @Test
    fun `only versions below the platform minimum are refused`() {
        // Each minimum itself passes, as does an unknown client; one below either minimum throws
        // InvalidClientVersionException.
        MobileAppVersion(Client.ANDROID, 50300).validate()
        MobileAppVersion(Client.IOS, 4_000_000).validate()
        MobileAppVersion.UNKNOWN_CLIENT_VERSION.validate()
        assertThatThrownBy { MobileAppVersion(Client.ANDROID, 50299).validate() }.isInstanceOf(InvalidClientVersionException::class.java)
        assertThatThrownBy { MobileAppVersion(Client.IOS, 3_999_999).validate() }.isInstanceOf(InvalidClientVersionException::class.java)
    }

    @Test
    fun `the context carries profile, tenant and a supported locale`() {
        // The resolver is built by hand from its configuration class and reads profile and
        // tenantId from the authentication set next.
        val resolver = AuthorizationContextResolver(AcceptHeaderLocaleResolverConfiguration().acceptHeaderLocaleResolver())
        SecurityContextHolder.getContext().authentication = JwtAuthenticationToken("p1", mapOf("tenantId" to "t1"))

        // Index -1 makes the MethodParameter the return type of clearSecurityContext; the
        // container and binder factory are null, so only the web request varies.
        fun contextFor(acceptLanguage: String?) = resolver.resolveArgument(
            org.springframework.core.MethodParameter.forExecutable(RequestContextTest::class.java.getDeclaredMethod("clearSecurityContext"), -1),
            null,
            ServletWebRequest(MockHttpServletRequest().apply { acceptLanguage?.let { addHeader("Accept-Language", it) } }),
            null,
        )

        // German is picked from de-DE, while an unsupported fr-FR and a missing header both fall
        // back to English.
        assertThat(contextFor("de-DE,de;q=0.9")).isEqualTo(AuthorizationContext("p1", "t1", Locale.GERMAN))
        assertThat(contextFor("fr-FR")).isEqualTo(AuthorizationContext("p1", "t1", Locale.ENGLISH))
        assertThat(contextFor(null).locale).isEqualTo(Locale.ENGLISH)
    }
}
