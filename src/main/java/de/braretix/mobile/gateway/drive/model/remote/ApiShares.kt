package de.braretix.mobile.gateway.drive.model.remote

/**
 * One page of the shares the current user may see.
 */
data class ApiShares(val shares: List<ApiShare>)
