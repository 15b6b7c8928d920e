// Stand-in back-end: the TOTP part of the auth service (RFC 6238: HMAC-SHA1, 30 s, 6 digits).
package de.braretix.stub.backend

import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PutMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController
import java.nio.ByteBuffer
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

data class TotpDevice(val id: String, val name: String?, val confirmed: Boolean)
data class TotpSecretBody(val secret: String, val uri: String)

@RestController
@RequestMapping("/auth/totp")
class AuthStub(private val caller: Caller) {

    private val devices = ConcurrentHashMap<String, List<TotpDevice>>()
    /** The last secret issued to each profile, waiting for its first code. */
    private val pendingSecrets = ConcurrentHashMap<String, ByteArray>()
    private val random = SecureRandom()

    @GetMapping("/{profileId}")
    fun devices(@PathVariable profileId: String): List<TotpDevice> = devices[profileId].orEmpty()

    @GetMapping("/setup")
    fun setup(): TotpSecretBody {
        val profileId = caller.profileId()
        val secret = ByteArray(20).also { random.nextBytes(it) }
        pendingSecrets[profileId] = secret
        val base32 = base32(secret)
        return TotpSecretBody(base32, "otpauth://totp/Platform:$profileId?secret=$base32&issuer=Platform")
    }

    /**
     * True, and the device registered, only for the current code of the secret issued to the caller.
     */
    @PutMapping("/setup/{code}")
    fun verify(@PathVariable code: String): Boolean {
        val profileId = caller.profileId()
        val secret = pendingSecrets[profileId] ?: return false
        if (code != totp(secret, System.currentTimeMillis() / 1000 / 30)) {
            return false
        }
        pendingSecrets.remove(profileId)
        devices.merge(profileId, listOf(TotpDevice(UUID.randomUUID().toString(), "Authenticator", true))) { old, new -> old + new }
        return true
    }

    companion object {
        private const val BASE32_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"

        fun totp(secret: ByteArray, step: Long): String {
            val hash = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(secret, "HmacSHA1")) }
                .doFinal(ByteBuffer.allocate(8).putLong(step).array())
            val offset = hash.last().toInt() and 0x0f
            val binary = ByteBuffer.wrap(hash, offset, 4).int and 0x7fffffff
            return (binary % 1_000_000).toString().padStart(6, '0')
        }

        fun base32(bytes: ByteArray): String {
            val bits = bytes.joinToString("") { (it.toInt() and 0xff).toString(2).padStart(8, '0') }
            return bits.chunked(5).joinToString("") { BASE32_ALPHABET[it.padEnd(5, '0').toInt(2)].toString() }
        }
    }
}
