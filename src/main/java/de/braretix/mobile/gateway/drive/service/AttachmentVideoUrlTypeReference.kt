/*
 * Subclassing fixes String as the generic type Spring reads back at runtime.
 */
package de.braretix.mobile.gateway.drive.service

import org.springframework.core.ParameterizedTypeReference

internal class AttachmentVideoUrlTypeReference : ParameterizedTypeReference<String>()
