package de.braretix.mobile.gateway.people.generated.apis

import org.springframework.web.client.RestClient

/**
 * Client of the people service, built on the RestClient that forwards the gateway headers; it has
 * no operations yet.
 */
class ProfileControllerApi(private val client: RestClient)
