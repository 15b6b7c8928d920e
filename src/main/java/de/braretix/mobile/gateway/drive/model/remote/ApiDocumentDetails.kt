/*
 * Holds a single ApiDocument in its document field.
 */
package de.braretix.mobile.gateway.drive.model.remote

data class ApiDocumentDetails(val document: ApiDocument)
