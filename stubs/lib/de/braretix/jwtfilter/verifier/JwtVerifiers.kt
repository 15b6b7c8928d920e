// Stand-in for the jwtfilter library.
package de.braretix.jwtfilter.verifier

import de.braretix.jwtfilter.keys.PublicKeyCache

object JwtVerifiers {
    fun createEncryptedTokenVerifier(publicKeyCache: PublicKeyCache): JwtVerifier = JwtVerifier(publicKeyCache)
}
