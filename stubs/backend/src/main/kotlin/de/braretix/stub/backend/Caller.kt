// Stand-in back-end: who calls, read from the token the gateway forwards.
package de.braretix.stub.backend

import com.nimbusds.jose.crypto.RSADecrypter
import com.nimbusds.jwt.EncryptedJWT
import de.braretix.jwtfilter.keys.PublicKeyCache
import jakarta.servlet.http.HttpServletRequest
import org.springframework.beans.factory.annotation.Value
import org.springframework.http.HttpStatus
import org.springframework.stereotype.Component
import org.springframework.web.server.ResponseStatusException
import java.util.Base64
import java.util.Optional

@Component
class Caller(
    @Value("\${just.common.jwt.privateKey}") privateKey: String,
    private val request: HttpServletRequest,
) {
    private val keys = PublicKeyCache({ Optional.of(Base64.getDecoder().decode(privateKey)) }, { Optional.empty() })

    /**
     * The profile id (subject) of the forwarded token; 401 without a readable one.
     */
    fun profileId(): String {
        val token = request.getHeader("just-token")?.takeIf { it.isNotBlank() }
            ?: request.getHeader("Authorization")?.removePrefix("Bearer ")
            ?: throw ResponseStatusException(HttpStatus.UNAUTHORIZED)
        return runCatching { EncryptedJWT.parse(token.trim()).apply { decrypt(RSADecrypter(keys.privateKey())) }.jwtClaimsSet.subject }
            .getOrNull() ?: throw ResponseStatusException(HttpStatus.UNAUTHORIZED)
    }
}
