/*
 * Defines a reusable type token for decoding a list of DriveId.TempFile values.
 */
package de.braretix.mobile.gateway.drive.service

import de.braretix.mobile.gateway.drive.model.local.DriveId
import org.springframework.core.ParameterizedTypeReference

class UploadTemporaryFilesTypeReference: ParameterizedTypeReference<List<DriveId.TempFile>>()
