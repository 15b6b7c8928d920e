// Stand-in for the jwtfilter library.
package de.braretix.jwtfilter.generator

import de.braretix.jwtfilter.keys.PublicKeyCache

object JwtGenerators {
    fun createEncryptedJwtGenerator(publicKeyCache: PublicKeyCache): JwtGenerator = JwtGenerator(publicKeyCache)
}
