// Stand-in for the jwtfilter library: checks tokens.
package de.braretix.jwtfilter.verifier

import com.nimbusds.jose.crypto.RSADecrypter
import com.nimbusds.jwt.EncryptedJWT
import com.nimbusds.jwt.JWTClaimNames
import de.braretix.jwtfilter.JwtAuthenticationToken
import de.braretix.jwtfilter.keys.PublicKeyCache
import java.util.Date

/**
 * Decrypts a token with the private key; a token that cannot be decrypted, has no subject or has
 * expired gives null.
 */
class JwtVerifier(private val publicKeyCache: PublicKeyCache) {

    fun verify(token: String): JwtAuthenticationToken? {
        val claims = runCatching {
            EncryptedJWT.parse(token).apply { decrypt(RSADecrypter(publicKeyCache.privateKey())) }.jwtClaimsSet
        }.getOrNull() ?: return null
        val subject = claims.subject ?: return null
        if (claims.expirationTime?.before(Date()) != false) {
            return null
        }
        val customClaims = claims.claims.filterKeys { it !in REGISTERED_CLAIMS }
        return JwtAuthenticationToken(subject, customClaims)
    }

    companion object {
        private val REGISTERED_CLAIMS = setOf(JWTClaimNames.SUBJECT, JWTClaimNames.ISSUED_AT, JWTClaimNames.EXPIRATION_TIME)
    }
}
