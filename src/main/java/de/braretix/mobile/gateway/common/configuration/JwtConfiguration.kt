/*
 * Creates the JWT generator and verifier beans over one shared PublicKeyCache. The cache gets its
 * key material from Base64-encoded environment properties. The constructor builds the cache before
 * any bean method can run, and both beans receive that same instance.
 */
package de.braretix.mobile.gateway.common.configuration

import de.braretix.jwtfilter.generator.JwtGenerator
import de.braretix.jwtfilter.generator.JwtGenerators
import de.braretix.jwtfilter.keys.PublicKeyCache
import de.braretix.jwtfilter.verifier.JwtVerifier
import de.braretix.jwtfilter.verifier.JwtVerifiers
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.core.env.Environment
import java.util.Base64
import java.util.Optional

@Configuration
@Suppress("SpringFacetCodeInspection")
open class JwtConfiguration(environment: Environment) {

    companion object {
        private const val ENVIRONMENT_KEY_FOR_JWT_PUBLIC_KEY = "just.common.jwt.publicKey";
        private const val ENVIRONMENT_KEY_FOR_JWT_PRIVATE_KEY = "just.common.jwt.privateKey";

        private fun base64Decode(base64Key: String): ByteArray {
            return Base64.getDecoder().decode(base64Key);
        }
    }

    /**
     * Assigned in init, so it is set before jwtGenerator or jwtVerifier can be called.
     */
    private lateinit var publicKeyCache: PublicKeyCache

    init {
        // These lambdas read and decode the property each time they are invoked, not once at
        // startup. An absent property yields Optional.empty, and a value that is not valid Base64
        // makes the decoder throw IllegalArgumentException.
        val privateKeyProvider: () -> Optional<ByteArray> = {
            Optional.ofNullable(environment.getProperty(ENVIRONMENT_KEY_FOR_JWT_PRIVATE_KEY)).map { base64Decode(it) }
        }
        val publicKeyProvider: () -> Optional<ByteArray> = {
            Optional.ofNullable(environment.getProperty(ENVIRONMENT_KEY_FOR_JWT_PUBLIC_KEY)).map { base64Decode(it) }
        }
        this.publicKeyCache = PublicKeyCache({ privateKeyProvider() }, { publicKeyProvider() })
    }

    @Bean
    internal open fun jwtGenerator(): JwtGenerator {
        return JwtGenerators.createEncryptedJwtGenerator(publicKeyCache)
    }

    @Bean
    internal open fun jwtVerifier(): JwtVerifier {
        return JwtVerifiers.createEncryptedTokenVerifier(publicKeyCache)
    }

}
