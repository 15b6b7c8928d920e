// Stand-in for the jwtfilter library: the RSA key pair that tokens are encrypted with.
package de.braretix.jwtfilter.keys

import java.security.KeyFactory
import java.security.interfaces.RSAPrivateKey
import java.security.interfaces.RSAPublicKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Optional

/**
 * Reads the keys from the providers on each use: the private key as PKCS#8, the public key as
 * X.509 bytes. A missing key fails the use that needs it.
 */
class PublicKeyCache(
    private val privateKeyProvider: () -> Optional<ByteArray>,
    private val publicKeyProvider: () -> Optional<ByteArray>,
) {
    private val keyFactory = KeyFactory.getInstance("RSA")

    fun privateKey(): RSAPrivateKey =
        keyFactory.generatePrivate(PKCS8EncodedKeySpec(privateKeyProvider().orElseThrow { IllegalStateException("No private key configured") })) as RSAPrivateKey

    fun publicKey(): RSAPublicKey =
        keyFactory.generatePublic(X509EncodedKeySpec(publicKeyProvider().orElseThrow { IllegalStateException("No public key configured") })) as RSAPublicKey
}
