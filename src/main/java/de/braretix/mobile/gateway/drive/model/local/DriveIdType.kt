/*
 * Parses, adds and strips the type prefix as string extensions used by the DriveId classes.
 */
package de.braretix.mobile.gateway.drive.model.local

// Type prefix of an ID, written as "TYPE,id". IDs without a prefix are accepted as well.
enum class DriveIdType {
    DOCUMENT,
    DRIVE_DOCUMENT,
    SHARE;

    companion object {

        fun String.hasDriveIdTypeOrNoType(type: DriveIdType): Boolean {
            // With no comma, or a comma at position zero, the text before it is empty and the id
            // counts as untyped.
            val idTypeString = this.substringBefore(",", "").takeIf { it.isNotEmpty() } ?: return true
            val idType = idTypeString.idTypeOrNull
            return idType == type
        }

        fun String.addDriveIdType(type: DriveIdType): String {
            // Any value beginning with the type name stays as is, so "abc" becomes "SHARE,abc" but
            // "SHARE,abc" is unchanged.
            return if (this.startsWith(type.name)) this else "$type,$this"
        }

        @JvmName("removeDriveIdTypeOf")
        fun removeDriveIdType(id: String): String = id.removeDriveIdType()

        fun String.removeDriveIdType(): String {
            val type = this.idTypeOrNull ?: return this
            // If the matched name is not followed by a comma, substringAfter returns the whole
            // string.
            return this.substringAfter("$type,")
        }

        /**
         * Picks the first entry, in declaration order, whose name starts the string.
         */
        private val String.idTypeOrNull: DriveIdType?
            get() = entries.firstOrNull { this.startsWith(it.name) }
    }
}
