package de.braretix.mobile.gateway.exception

/**
 * A request the gateway refuses as invalid; errorType, when set, names the kind of error for the
 * client instead of the message.
 */
class BadRequestException(message: String? = null, val errorType: Enum<*>? = null) : RuntimeException(message) {
    /**
     * The enum name wins over the message. With errorType X the result is "X"; with neither
     * errorType nor message it is "BadRequestException".
     */
    companion object {
        val BadRequestException.errorTypeNameOrMessage: String
            get() = errorType?.name ?: errorMessage
    }
}
