// Stand-in for the jwtfilter library: issues tokens.
package de.braretix.jwtfilter.generator

import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.crypto.RSAEncrypter
import com.nimbusds.jwt.EncryptedJWT
import com.nimbusds.jwt.JWTClaimsSet
import de.braretix.jwtfilter.keys.PublicKeyCache
import java.time.Duration
import java.time.Instant
import java.util.Date

/**
 * Issues a token for the subject with the given custom claims, encrypted (JWE) with the public
 * key, valid for the given time.
 */
class JwtGenerator(private val publicKeyCache: PublicKeyCache) {

    fun generate(subject: String, customClaims: Map<String, Any>, validFor: Duration = Duration.ofHours(8)): String {
        val now = Instant.now()
        val claims = JWTClaimsSet.Builder()
            .subject(subject)
            .issueTime(Date.from(now))
            .expirationTime(Date.from(now + validFor))
            .apply { customClaims.forEach { (name, value) -> claim(name, value) } }
            .build()
        val jwt = EncryptedJWT(JWEHeader(JWEAlgorithm.RSA_OAEP_256, EncryptionMethod.A256GCM), claims)
        jwt.encrypt(RSAEncrypter(publicKeyCache.publicKey()))
        return jwt.serialize()
    }
}
