// Stand-in for the permission client library: only what the gateway uses of it.
package de.braretix.permission.client.rest

interface PermissionRequestConnector
