/*
 * Shared constants: the web client version code, the header name that carries it, and a list of
 * gateway header names.
 */
package de.braretix.mobile.gateway.common.configuration

object MobileGatewayConfiguration {
    const val WEB_CLIENT_VERSION_CODE: String = "3";

    const val HEADER_WEB_CLIENT_VERSION_CODE: String = "Version-Code";

    val API_GATEWAY_HEADERS: List<String> = listOf("Authorization", "just-token", "Accept-Language");
}
