/*
 * Typed wrappers for drive identifiers that may carry a "TYPE," prefix. Share and DriveDocument
 * strip that prefix into id, make sure fullyQualifiedId has their own prefix and reject values
 * prefixed with another type. TempFile keeps its value unchanged in both. The nested Jackson
 * serializer writes fullyQualifiedId as a JSON string.
 */
package de.braretix.mobile.gateway.drive.model.local

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.SerializerProvider
import de.braretix.mobile.gateway.drive.model.local.DriveIdType.Companion.addDriveIdType
import de.braretix.mobile.gateway.drive.model.local.DriveIdType.Companion.hasDriveIdTypeOrNoType
import de.braretix.mobile.gateway.drive.model.local.DriveIdType.Companion.removeDriveIdType

sealed interface DriveId {
    val id: String
    val fullyQualifiedId: String

    class Share(value: String) : DriveId {
        override val id: String = value.removeDriveIdType()
        override val fullyQualifiedId: String = value.addDriveIdType(idType)

        /**
         * Properties initialize in declaration order, so the check runs after id and
         * fullyQualifiedId are set, yet a bad prefix still aborts construction.
         */
        init {
            if (!value.hasDriveIdTypeOrNoType(idType)) {
                throw java.lang.IllegalArgumentException("$value is not of type $idType")
            }
        }

        companion object {
            private val idType = DriveIdType.SHARE
        }
    }

    /**
     * "DRIVE_DOCUMENT,abc" and "abc" both give id "abc" and fullyQualifiedId "DRIVE_DOCUMENT,abc",
     * while "SHARE,abc" throws.
     */
    class DriveDocument(value: String) : DriveId {
        override val id: String = value.removeDriveIdType()
        override val fullyQualifiedId: String = value.addDriveIdType(idType)

        init {
            if (!value.hasDriveIdTypeOrNoType(idType)) {
                throw java.lang.IllegalArgumentException("$value is not of type $idType")
            }
        }

        companion object {
            private val idType = DriveIdType.DRIVE_DOCUMENT
        }
    }

    /**
     * No prefix handling or validation is done here.
     */
    class TempFile(value: String) : DriveId {
        override val id: String = value
        override val fullyQualifiedId: String = value
    }

    class DefaultJsonSerializer : JsonSerializer<DriveId>() {
        override fun serialize(driveId: DriveId, generator: JsonGenerator, serializers: SerializerProvider) {
            generator.writeString(driveId.fullyQualifiedId)
        }
    }
}
