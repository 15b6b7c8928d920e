/*
 * Captures the generic type List of DriveId.DriveDocument so a response body can be decoded into
 * that list.
 */
package de.braretix.mobile.gateway.drive.service

import de.braretix.mobile.gateway.drive.model.local.DriveId
import org.springframework.core.ParameterizedTypeReference

class SetVideoTeaserUploadTypeReference : ParameterizedTypeReference<List<DriveId.DriveDocument>>()
