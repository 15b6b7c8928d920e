/*
 * Keeps ApiDocumentDetails as a generic type at runtime, so a Spring decoder can read a response
 * body into it.
 */
package de.braretix.mobile.gateway.drive.service

import de.braretix.mobile.gateway.drive.model.remote.ApiDocumentDetails
import org.springframework.core.ParameterizedTypeReference

internal class DriveApiGatewayServiceGetDocumentDetailsTypeRef : ParameterizedTypeReference<ApiDocumentDetails>() {

}
