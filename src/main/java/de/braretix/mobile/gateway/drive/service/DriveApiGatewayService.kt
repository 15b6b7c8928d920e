package de.braretix.mobile.gateway.drive.service

import de.braretix.mobile.gateway.drive.model.remote.ApiDocumentDetails
import de.braretix.mobile.gateway.drive.model.remote.ApiFolderDetails
import de.braretix.mobile.gateway.drive.model.remote.ApiShare
import de.braretix.mobile.gateway.util.mapErrorToHttp
import de.braretix.mobile.gateway.util.notNull

import java.net.URI

import kotlinx.coroutines.reactor.awaitSingleOrNull

import org.springframework.core.ParameterizedTypeReference
import org.springframework.web.reactive.function.client.WebClient

/**
 * Fetches document details with a GET on the given URI. HTTP error statuses pass through
 * mapErrorToHttp before the await, and awaitSingleOrNull yields null on an empty body, which
 * notNull then handles instead of returning null.
 */
suspend fun WebClient.getDocumentDetails(uri: URI): ApiDocumentDetails {
    return this.get().uri(uri)
        .retrieve()
        .bodyToMono(object : ParameterizedTypeReference<ApiDocumentDetails>() {})
        .mapErrorToHttp()
        .awaitSingleOrNull().notNull()
}
/**
 * Same GET, error mapping and empty-body handling as getDocumentDetails, typed to
 * ApiFolderDetails.
 */
suspend fun WebClient.getFolderDetails(uri: URI): ApiFolderDetails {
    return this.get().uri(uri)
        .retrieve()
        .bodyToMono(object : ParameterizedTypeReference<ApiFolderDetails>() {})
        .mapErrorToHttp()
        .awaitSingleOrNull().notNull()
}
/**
 * Same GET, error mapping and empty-body handling as getDocumentDetails, typed to ApiShare.
 */
suspend fun WebClient.getShare(uri: URI): ApiShare {
    return this.get().uri(uri)
        .retrieve()
        .bodyToMono(object : ParameterizedTypeReference<ApiShare>() {})
        .mapErrorToHttp()
        .awaitSingleOrNull().notNull()
}
