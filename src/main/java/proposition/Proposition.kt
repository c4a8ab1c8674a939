/*
 * Describes a serializable proposition as a tree node with optional name, path, code and type,
 * nested children, and optional id and parentId. Equality and hashing rest only on the id's string
 * form. Callers obtain ids from the companion factory, which wraps a string in a private value
 * class.
 */
package proposition

import app.state.effects.Id
import app.state.effects.Identifiable
import app.util.InlineText
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("q8.a")
internal class Proposition(
    val name: InlineText? = null,
    val path: PropositionPath? = null,
    val code: PropositionCode? = null,
    val type: PropositionType? = null,
    val children: List<Proposition> = emptyList(),
    @Contextual override val id: Id? = null,
    @Contextual val parentId: Id? = null
) : Identifiable {

    // Two propositions are equal only when both carry the same non-null id.
    override fun equals(other: Any?): Boolean =
        if (other is Proposition) {
            // Ids are compared by their text, so two different Id implementations with the same
            // string count as equal.
            val key = id?.toString()
            key != null && key == other.id?.toString()
        } else {
            false
        }

    override fun hashCode(): Int {
        // Hashing the same id text keeps hashCode consistent with equals, and a null id hashes to
        // 0.
        return id?.toString()?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "Proposition(name=${name ?: "null"}, path=${path ?: "null"}, code=${code ?: "null"}, type=$type, children=$children, id=$id, parentId=$parentId)"
    }

    companion object {
        /**
         * A null string gives a null id, and any other string is wrapped unchanged.
         */
        fun propositionId(value: String?): Id? = value?.let { PropositionId(it) }
    }

    @Serializable
    @SerialName("com.zalbetia.mxo.internal.runtime.propositions.Proposition.PropositionId")
    @JvmInline
    private value class PropositionId(val value: String) : Id {
        /**
         * This returns the raw string, which equals and hashCode compare.
         */
        override fun toString(): String = value
    }
}
