/*
 * Serializable InteractionMap under the serial name "InteractionMapImpl", holding an optional
 * interaction collection and an optional ETag that are exposed read-only through the interface
 * properties. Equality and hashing use both values.
 */
package interactionmap

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("InteractionMapImpl")
class InteractionMapImpl(
    private val configuredInteractions: Collection<ConfiguredInteraction>? = null,
    private val eTag: String? = null
) : InteractionMap {

    override val interactions: Collection<ConfiguredInteraction>?
        get() = configuredInteractions

    override val etag: String?
        get() = eTag

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as InteractionMapImpl

        // Compares the collections with their own equals, so the result depends on the collection
        // type: a List and a Set with the same elements normally differ.
        if (interactions != other.interactions) return false
        if (etag != other.etag) return false

        return true
    }

    override fun hashCode(): Int {
        val result = interactions?.hashCode() ?: 0
        // Gives 31 * interactionsHash + etagHash, with null counted as 0, which stays consistent
        // with equals.
        return 31 * result + (etag?.hashCode() ?: 0)
    }

    override fun toString(): String =
        "InteractionMapImpl(configuredInteractions=$interactions, eTag=$etag)"
}
