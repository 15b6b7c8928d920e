/*
 * Passes account deletion straight to the gateway client with no checks or changes, so it adds
 * only a service layer between the controller and the remote call.
 */
package de.braretix.mobile.gateway.account.service

import de.braretix.mobile.gateway.account.model.Password
import org.springframework.stereotype.Service

@Service
class AccountService(private val accountSettingsApiGatewayService: AccountSettingsApiGatewayService) {

    fun deleteAccount(profileId: String, password: Password) {
        accountSettingsApiGatewayService.deleteAccount(profileId, password)
    }
}
