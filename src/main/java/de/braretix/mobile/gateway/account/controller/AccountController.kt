/*
 * Handles POST /account/delete. It reads a password from the request body and passes it to the
 * account service together with the caller's profile id, which comes from the authorization
 * context.
 */
package de.braretix.mobile.gateway.account.controller

import de.braretix.mobile.gateway.account.model.Password
import de.braretix.mobile.gateway.account.service.AccountService
import de.braretix.mobile.gateway.authorization.model.AuthorizationContext
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping("/account")
class AccountController(
    private val accountService: AccountService,
) {

    @PostMapping("/delete")
    fun deleteAccount(
        @RequestBody password: Password,
        authContext: AuthorizationContext,
    ) {
        // The method returns nothing, so a successful deletion answers with an empty body, and any
        // exception thrown by the service leaves this method.
        accountService.deleteAccount(authContext.profileId, password)
    }
}
