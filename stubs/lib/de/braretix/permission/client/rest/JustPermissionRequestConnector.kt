// Stand-in for the permission client library: the gateway only constructs the connector.
package de.braretix.permission.client.rest

import org.springframework.web.client.RestTemplate

class JustPermissionRequestConnector(
    val permissionApiUrl: String,
    val restTemplate: RestTemplate,
) : PermissionRequestConnector
