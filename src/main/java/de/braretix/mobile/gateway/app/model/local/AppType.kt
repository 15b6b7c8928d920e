package de.braretix.mobile.gateway.app.model.local

/**
 * CORE apps are the platform's own, EXTERNAL apps link to outside services.
 */
enum class AppType {
    /**
     * Clients get the constant name, so renaming a constant changes the response.
     */
    CORE,
    EXTERNAL
}
