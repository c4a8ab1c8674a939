/*
 * A serializable enum that classifies a proposition as either a product or a service.
 */
package proposition

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("q8.d")
internal enum class PropositionType {
    PRODUCT,
    SERVICE
}
