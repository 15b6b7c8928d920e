// Stand-in back-end: the account settings of the toro service.
package de.braretix.stub.backend

import org.springframework.http.HttpStatus
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController
import org.springframework.web.server.ResponseStatusException
import java.util.concurrent.ConcurrentHashMap

data class PasswordBody(val password: String)

@RestController
@RequestMapping("/toro/profile/account/api/v1")
class AccountStub {

    /** Seed accounts: profile id to password. */
    private val passwords = ConcurrentHashMap(mapOf("profile-1" to "secret-1", "profile-2" to "secret-2"))

    /**
     * Deletes the account when the password is the one kept for it: 403 for a wrong one, 404 for an
     * unknown or already deleted account.
     */
    @PostMapping("/{profileId}/settings/deleteAccount")
    fun deleteAccount(@PathVariable profileId: String, @RequestBody body: PasswordBody) {
        val password = passwords[profileId] ?: throw ResponseStatusException(HttpStatus.NOT_FOUND, "No account $profileId")
        if (password != body.password) {
            throw ResponseStatusException(HttpStatus.FORBIDDEN, "Wrong password")
        }
        passwords.remove(profileId)
    }
}
