package com.zalbetia.mxo.internal.network.http

import java.io.IOException
import kotlinx.serialization.Serializable
import http.Headers
import http.HttpResponseCode
import app.serialization.IOExceptionSerializer
import app.serialization.ThrowableSerializer

/**
 * Represents the response from a client request to an HTTP server, modeled as a sealed class with
 * various subclasses that represent different types of responses.
 *
 * @param T The type of the success body.
 * @param E The type of the error body.
 * @property code the response code.
 * @property headers Any headers in the response.
 */
@Serializable
sealed class HttpResponse<out T, out E> {

    /**
     * Every subtype supplies these, including the error cases, so callers can read code and
     * headers without first matching on the subtype.
     */
    abstract val code: HttpResponseCode
    abstract val headers: Headers

    /**
     * Successful response containing a body of type [T].
     *
     * @param body deserialized body.
     * @param code the response code.
     * @param headers any headers in the response.
     */
    @Serializable
    data class Success<T : Any>(
        val body: T,
        override val code: HttpResponseCode,
        override val headers: Headers
    ) :
        HttpResponse<T, Nothing>()

    /**
     * Successful response without body.
     *
     * @param code the response code.
     * @param headers any headers in the response.
     */
    @Serializable
    data class SuccessNoBody(
        override val code: HttpResponseCode,
        override val headers: Headers
    ) :
        HttpResponse<Nothing, Nothing>()

    /**
     * Error response containing a body of type [E].
     *
     * @param body deserialized body.
     * @param code the response code.
     * @param headers any headers in the response.
     */
    @Serializable
    data class ApiError<E : Any>(
        val body: E,
        override val code: HttpResponseCode,
        override val headers: Headers
    ) :
        HttpResponse<Nothing, E>()

    /**
     * Error response without body.
     *
     * @param code the response code.
     * @param headers any headers in the response.
     */
    @Serializable
    data class ApiErrorNoBody(
        override val code: HttpResponseCode,
        override val headers: Headers
    ) :
        HttpResponse<Nothing, Nothing>()

    /**
     * Encapsulates some [IOException].
     *
     * @param error contains any [IOException].
     * @property code defaults to [HttpResponseCode.CODE_UNKNOWN].
     * @property headers defaults to [Headers.empty].
     */
    @Serializable
    class NetworkError(
        @Serializable(with = IOExceptionSerializer::class)
        val error: IOException
    ) : HttpResponse<Nothing, Nothing>() {

        override val code: HttpResponseCode = HttpResponseCode.CODE_UNKNOWN

        override val headers: Headers = Headers.empty

        /**
         * code and headers are the same for every instance, so equality and hashing depend on
         * error alone. This keeps hashCode consistent with equals.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }

            if (other !is NetworkError) {
                return false
            }

            // Throwable does not override equals, so this compares by identity: two NetworkErrors
            // are equal only when they wrap the same exception instance.
            if (error != other.error) {
                return false
            }

            return true
        }

        override fun hashCode(): Int {
            return error.hashCode()
        }

        override fun toString(): String {
            return "NetworkError(error=$error)"
        }
    }

    /**
     * Encapsulates a [Throwable] for some `unexpected` error.
     *
     * @param error contains any [Throwable].
     * @param headers any headers, defaults to [Headers.empty].
     * @property code defaults to [HttpResponseCode.CODE_UNKNOWN].
     */
    @Serializable
    class UnknownError(
        @Serializable(with = ThrowableSerializer::class)
        val error: Throwable,
        override val headers: Headers = Headers.empty
    ) : HttpResponse<Nothing, Nothing>() {

        override val code: HttpResponseCode = HttpResponseCode.CODE_UNKNOWN

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }

            if (other !is UnknownError) {
                return false
            }

            // This is an identity comparison, since Throwable does not override equals.
            if (error != other.error) {
                return false
            }

            // Unlike code, headers are set per instance, so they must match as well.
            if (headers != other.headers) {
                return false
            }

            return true
        }

        override fun hashCode(): Int {
            // This combines the same two fields that equals compares. For example, an error hash
            // of 2 and a headers hash of 5 give 2 * 31 + 5 = 67.
            return error.hashCode() * 31 + headers.hashCode()
        }

        override fun toString(): String {
            return "UnknownError(error=$error, headers=$headers)"
        }
    }
}
