package de.braretix.mobile.gateway.people.model.local

/**
 * The data needed to update a complete profile block
 * @property id The identifier of the profile block to be updated
 * @property attributes The complete list of UpdateProfileAttributeData that should be set to the profile block
 */
data class UpdateProfileBlockData(
    val id: Int,
    val attributes: List<UpdateProfileAttributeData>
)
