package de.braretix.mobile.gateway.common.model

/**
 * Type prefix of a platform id, written as "TYPE,id" like the drive ids.
 */
enum class IdType {
    PROFILE,
    USER_GROUP,
    NEWS_CHANNEL,
    NEWS_POST,
    WIKI,
    WIKI_CHAPTER,
    WIKI_ARTICLE;

    companion object {
        /**
         * The exact prefix before the first comma counts, so "WIKI_ARTICLE,1" has WIKI_ARTICLE and
         * not WIKI.
         */
        fun String.hasIdType(type: IdType): Boolean = substringBefore(",", "") == type.name

        /**
         * Removes the given type's prefix; an id without it stays as it is.
         */
        fun stripIdType(id: String, type: IdType): String = if (id.hasIdType(type)) id.substringAfter(",") else id

        /**
         * Adds the prefix only when it is missing, so it can be applied twice: "1" and "PROFILE,1"
         * both give "PROFILE,1". Another type's prefix is kept: "WIKI,1" gives "PROFILE,WIKI,1".
         */
        private fun String.withIdType(type: IdType): String = if (hasIdType(type)) this else "$type,$this"

        fun String.asProfileId(): String = withIdType(PROFILE)
        fun String.asUserGroupId(): String = withIdType(USER_GROUP)
        fun String.asNewsChannelId(): String = withIdType(NEWS_CHANNEL)
        fun String.asNewsPostId(): String = withIdType(NEWS_POST)
    }
}
