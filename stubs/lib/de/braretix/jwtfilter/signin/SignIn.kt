// Stand-in sign-in for local runs: prints a token as the platform's sign-in would issue it.
package de.braretix.jwtfilter.signin

import de.braretix.jwtfilter.generator.JwtGenerators
import de.braretix.jwtfilter.keys.PublicKeyCache
import java.io.File
import java.util.Base64
import java.util.Optional
import java.util.Properties

/**
 * Arguments: the key properties file, the profile id and the tenant id.
 */
fun main(args: Array<String>) {
    val (keyFile, profileId, tenantId) = args
    val keys = Properties().apply { File(keyFile).inputStream().use { load(it) } }
    val publicKey = Base64.getDecoder().decode(keys.getProperty("just.common.jwt.publicKey"))
    val generator = JwtGenerators.createEncryptedJwtGenerator(PublicKeyCache({ Optional.empty() }, { Optional.of(publicKey) }))
    println(generator.generate(profileId, mapOf("tenantId" to tenantId)))
}
