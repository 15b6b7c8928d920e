/*
 * Keeps Unit as a generic type at runtime for Spring body decoding.
 */
package de.braretix.mobile.gateway.drive.service

import org.springframework.core.ParameterizedTypeReference

internal class DriveApiGatewayServiceDeleteDocumentDeleteTypeRef : ParameterizedTypeReference<Unit>() {

}
