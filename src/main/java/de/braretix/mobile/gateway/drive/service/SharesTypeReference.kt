/*
 * Subclassing records ApiShares in the superclass signature, so Spring can resolve it despite type
 * erasure.
 */
package de.braretix.mobile.gateway.drive.service

import de.braretix.mobile.gateway.drive.model.remote.ApiShares
import org.springframework.core.ParameterizedTypeReference

internal class SharesTypeReference : ParameterizedTypeReference<ApiShares>()
