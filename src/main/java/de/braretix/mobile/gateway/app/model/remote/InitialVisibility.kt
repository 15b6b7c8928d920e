/*
 * Initial visibility states an app can arrive with from the API.
 */
package de.braretix.mobile.gateway.app.model.remote

enum class InitialVisibility {
    INVISIBLE,
    VISIBLE,
    FORCED
}
