/*
 * Response model with only an optional tid plus the status message and code from EventBase, with
 * hand-written equality, hashing and string form over those three fields.
 */
package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("r8.w0")
class UnauthApiResponse(
    val tid: TidObject? = null,
    override val statusMessage: StatusMessageObject? = null,
    override val statusCode: StatusCodeObject = StatusCodeObject()

) : EventBase() {

    /**
     * Equal only to another UnauthApiResponse whose tid, statusMessage and statusCode all match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UnauthApiResponse) return false
        if (tid != other.tid) return false
        if (statusMessage != other.statusMessage) return false
        if (statusCode != other.statusCode) return false
        return true
    }

    /**
     * Folds the three fields with multiplier 31, nulls counting as 0; e.g. null tid and
     * statusMessage give just statusCode.hashCode().
     */
    override fun hashCode(): Int {
        var hashResult = (tid?.hashCode() ?: 0)
        hashResult = 31 * hashResult + (statusMessage?.hashCode() ?: 0)
        hashResult = 31 * hashResult + statusCode.hashCode()
        return hashResult
    }

    override fun toString(): String = "UnauthApiResponseObject" + "(tid=" + tid + ", statusMessage=" + statusMessage + ", statusCode=" + statusCode + ")"
}
