/*
 * Turns exceptions thrown by controllers in the de.braretix.mobile.gateway package tree into HTTP
 * responses, mostly with a plain string body and a status chosen per exception type. Spring picks
 * the handler whose declared exception type is closest to the thrown one, so the Throwable handler
 * only gets what no other method matches. Errors from downstream REST calls are mapped by their
 * status code. For server errors, the response body of a wrapped WebClientResponseException is
 * preferred over the exception's message when present.
 */
package de.braretix.mobile.gateway.common.configuration

import de.braretix.mobile.gateway.auth.model.local.TotpCodeVerificationError
import de.braretix.mobile.gateway.authorization.model.UnauthorizedException
import de.braretix.mobile.gateway.exception.BadRequestException
import de.braretix.mobile.gateway.exception.BadRequestException.Companion.errorTypeNameOrMessage
import de.braretix.mobile.gateway.exception.CommentTooLongException
import de.braretix.mobile.gateway.exception.CommentWrongMimeTypeException
import de.braretix.mobile.gateway.exception.ForbiddenException
import de.braretix.mobile.gateway.exception.InvalidClientVersionException
import de.braretix.mobile.gateway.exception.NotFoundException
import de.braretix.mobile.gateway.exception.PostAlreadyUpdatedException
import de.braretix.mobile.gateway.exception.TotpCodeVerificationException
import de.braretix.mobile.gateway.exception.errorMessage
import de.braretix.mobile.gateway.util.errorTypeNameOrMessage
import org.springframework.beans.TypeMismatchException
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.ControllerAdvice
import org.springframework.web.bind.annotation.ExceptionHandler
import org.springframework.web.client.RestClientResponseException
import org.springframework.web.reactive.function.client.WebClientResponseException

@ControllerAdvice("de.braretix.mobile.gateway")
open class MobileGatewayExceptionHandler {

    companion object {
        // Prefers the response body of a wrapped WebClient error over the plain error message
        private fun getErrorBody(throwable: Throwable): String {
            // Only the direct cause is inspected; a WebClientResponseException nested deeper, or
            // one passed in itself, falls through to errorMessage.
            if (throwable.cause is WebClientResponseException) {
                val e = throwable.cause as WebClientResponseException
                val responseBody = e.responseBodyAsString
                if (responseBody != null) {
                    return responseBody
                }
            }
            return throwable.errorMessage
        }
    }

    @ExceptionHandler(BadRequestException::class)
    fun handleBadRequestException(e: BadRequestException): ResponseEntity<String> {
        // Uses the extension property from BadRequestException's companion, which differs from the
        // errorTypeNameOrMessage() function used for RestClientResponseException below.
        return ResponseEntity(e.errorTypeNameOrMessage, HttpStatus.BAD_REQUEST)
    }

    /**
     * A path variable or parameter that cannot be bound, such as an id with the wrong type prefix.
     */
    @ExceptionHandler(TypeMismatchException::class)
    fun handleTypeMismatchException(e: TypeMismatchException): ResponseEntity<String> {
        // Reuses 400 like BadRequestException, but answers with the plain error message instead of
        // an error type name.
        return ResponseEntity(e.errorMessage, HttpStatus.BAD_REQUEST)
    }

    @ExceptionHandler(NotFoundException::class)
    fun handleNotFoundException(e: NotFoundException): ResponseEntity<String> {
        return ResponseEntity(e.errorMessage, HttpStatus.NOT_FOUND)
    }

    @ExceptionHandler(ForbiddenException::class)
    fun handleForbiddenException(e: ForbiddenException): ResponseEntity<String> {
        return ResponseEntity(e.errorMessage, HttpStatus.FORBIDDEN)
    }

    @ExceptionHandler(PostAlreadyUpdatedException::class)
    fun handlePostAlreadyUpdatedException(e: PostAlreadyUpdatedException): ResponseEntity<String> {
        return ResponseEntity(e.errorMessage, HttpStatus.CONFLICT)
    }

    @ExceptionHandler(CommentWrongMimeTypeException::class)
    fun handleCommentWrongMimeTypeException(e: CommentWrongMimeTypeException): ResponseEntity<String> {
        return ResponseEntity(e.errorMessage, HttpStatus.UNSUPPORTED_MEDIA_TYPE)
    }

    @ExceptionHandler(CommentTooLongException::class)
    fun handleCommentTooLongException(e: CommentTooLongException): ResponseEntity<String> {
        return ResponseEntity(e.errorMessage, HttpStatus.PAYLOAD_TOO_LARGE)
    }

    @ExceptionHandler(TotpCodeVerificationException::class)
    fun handleTotpCodeVerificationException(e: TotpCodeVerificationException): ResponseEntity<TotpCodeVerificationError> {
        // Unlike the other handlers, the body is a TotpCodeVerificationError object carrying the
        // exception's reason, which the message converters serialize instead of a plain string.
        return ResponseEntity(TotpCodeVerificationError(e.reason), HttpStatus.UNPROCESSABLE_ENTITY)
    }

    @ExceptionHandler(RestClientResponseException::class)
    fun handleRestClientResponseException(e: RestClientResponseException): ResponseEntity<String> {
        // The downstream status decides the mapping. A 400 keeps its status and answers with the
        // error type name or message. A 403 or 404 passes through with the exception message. Any
        // other status, such as 401 or 502, becomes 500.
        return when (e.statusCode) {
            HttpStatus.BAD_REQUEST -> ResponseEntity(e.errorTypeNameOrMessage(), HttpStatus.BAD_REQUEST)
            HttpStatus.FORBIDDEN, HttpStatus.NOT_FOUND -> ResponseEntity(e.errorMessage, e.statusCode)
            else -> ResponseEntity(getErrorBody(e), HttpStatus.INTERNAL_SERVER_ERROR)
        }
    }

    @ExceptionHandler(UnauthorizedException::class)
    fun handleUnauthorizedException(e: UnauthorizedException): ResponseEntity<String> {
        // Maps UnauthorizedException, such as the ones AuthorizationContextResolver throws, to
        // 401.
        return ResponseEntity(e.errorMessage, HttpStatus.UNAUTHORIZED)
    }

    @ExceptionHandler(InvalidClientVersionException::class)
    fun handleInvalidClientVersionException(e: InvalidClientVersionException): ResponseEntity<String> {
        return ResponseEntity(e.errorMessage, HttpStatus.PRECONDITION_FAILED)
    }

    /**
     * Catch-all for anything not matched above; the client gets 500 with the wrapped WebClient
     * body when available, otherwise the error message.
     */
    @ExceptionHandler(Throwable::class)
    fun handleThrowable(t: Throwable): ResponseEntity<String> {
        return ResponseEntity(getErrorBody(t), HttpStatus.INTERNAL_SERVER_ERROR)
    }

}
