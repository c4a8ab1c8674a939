/*
 * Translates an HTTP response code into a failed Result that wraps an MxoException with a network
 * error code and a fixed description, or into null when the code has no mapping. The Failure is
 * typed to any success type T, so the same mapping serves every request.
 */
package app.designtime.interaction

import app.diagnostics.ErrorCode3
import app.util.MxoException
import app.util.Result
import http.HttpResponseCode

/**
 * mappings for standard network errors returned via HttpResponseCode
 */
object NetworkErrorMapper {
    /**
     * A null return means the code is not in the list, and the caller must decide how to handle
     * it. CODE_UNKNOWN maps to the no-internet error code rather than to a network status code.
     */
    fun <T> mapErrorCode(code: HttpResponseCode): Result<T, MxoException>? =
         when(code) {
            HttpResponseCode.CODE_400_BAD_REQUEST -> Result.Failure(MxoException(errorCode = ErrorCode3.NETWORK_400, description = API_FAILURE_RETURNED_DESCRIPTION))
            HttpResponseCode.CODE_401_UNAUTHORIZED -> Result.Failure(MxoException(errorCode = ErrorCode3.NETWORK_401, description = API_FAILURE_RETURNED_DESCRIPTION))
            HttpResponseCode.CODE_403_FORBIDDEN -> Result.Failure(MxoException(errorCode = ErrorCode3.NETWORK_403, description = API_FAILURE_RETURNED_DESCRIPTION))
            HttpResponseCode.CODE_404_NOT_FOUND -> Result.Failure(MxoException(errorCode = ErrorCode3.NETWORK_404, description = API_FAILURE_RETURNED_DESCRIPTION))
            HttpResponseCode.CODE_405_SESSION_EXPIRED -> Result.Failure(MxoException(errorCode = ErrorCode3.NETWORK_405, description = API_FAILURE_RETURNED_DESCRIPTION))
            HttpResponseCode.CODE_408_REQUEST_TIMEOUT -> Result.Failure(MxoException(errorCode = ErrorCode3.NETWORK_408, description = API_FAILURE_RETURNED_DESCRIPTION))
            HttpResponseCode.CODE_409_CONFLICT -> Result.Failure(MxoException(errorCode = ErrorCode3.NETWORK_409, description = API_FAILURE_RETURNED_DESCRIPTION))
            HttpResponseCode.CODE_500_INTERNAL_SERVER_ERROR -> Result.Failure(MxoException(errorCode = ErrorCode3.NETWORK_500, description = API_FAILURE_RETURNED_DESCRIPTION))
            HttpResponseCode.CODE_502_BAD_GATEWAY -> Result.Failure(MxoException(errorCode = ErrorCode3.NETWORK_503, description = API_FAILURE_RETURNED_DESCRIPTION))
            HttpResponseCode.CODE_503_SERVICE_UNAVAILABLE -> Result.Failure(MxoException(errorCode = ErrorCode3.NETWORK_503, description = API_FAILURE_RETURNED_DESCRIPTION))
            HttpResponseCode.CODE_UNKNOWN -> Result.Failure(MxoException(errorCode = ErrorCode3.NO_INTERNET, description = API_FAILURE_RETURNED_DESCRIPTION))
            else -> null
        }

    /**
     * Every mapped failure shares this description, so the error code is the only field that tells
     * them apart.
     */
    private const val API_FAILURE_RETURNED_DESCRIPTION = "A failure was returned by the API"

}
