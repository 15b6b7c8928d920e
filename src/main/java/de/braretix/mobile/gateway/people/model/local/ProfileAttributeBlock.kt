package de.braretix.mobile.gateway.people.model.local

/**
 * A block of attributes of a profile section, in the shape UpdateProfileBlockData sends it back.
 * @property id The index of the block in its section
 * @property attributes The attributes of the block with their values
 */
data class ProfileAttributeBlock(
    val id: Int,
    val attributes: List<ProfileAttribute>
) {

    /**
     * @property key The key that uniquely identifies the attribute in its block
     * @property values The values of the attribute, may be empty
     */
    data class ProfileAttribute(val key: String, val values: List<String>)

    /**
     * An empty list gives no blocks. An empty map still gives a block with no attributes, which
     * keeps the indexes in line.
     */
    companion object {

        /**
         * Keeps the remote order, so each block's id is the index the remote API knows it by.
         */
        fun List<Map<String, List<String>>>.toAttributeBlocks() = mapIndexed { index, attributes ->
            ProfileAttributeBlock(index, attributes.map { (key, values) -> ProfileAttribute(key, values) })
        }
    }
}
