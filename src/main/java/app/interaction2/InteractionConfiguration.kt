/*
 * Holds an interaction's id, name, path and summary lists as a value whose equality and hash
 * depend only on the id's text. A Builder copies fields from an optional previous configuration,
 * lets the name and path be replaced, and build turns null lists into empty ones. Ids come from
 * createId or the NEW_INTERACTION_ID constant, both wrapping a string in a private value class.
 */
package app.interaction2

import app.capture.attribute.CapturePoint
import app.optimization.OptimizationPoint
import app.state.effects.Id
import app.state.effects.Identifiable
import app.util.InlineText
import capture.activity.http.Interaction
import java.net.URI
import kotlin.jvm.JvmInline

data class InteractionConfiguration(
    override val id: Id?,
    val name: InlineText? = null,
    val path: URI? = null,
    val captureAttributeSummaries: List<CapturePoint> = emptyList(),
    val captureActivitySummaries: List<Interaction> = emptyList(),
    val optimizationPointsSummaries: List<OptimizationPoint>? = null,
    val verifiedIfVisited: Boolean? = null,
) : Identifiable {
    /**
     * Each of these accessors yields an empty string when the underlying value is null.
     */
    val idString: String get() = id?.toString().orEmpty()
    val nameOrEmpty: String get() = name?.value.orEmpty()
    val pathString: String get() = path?.toASCIIString().orEmpty()

    // Equality only compares the textual form of the ids.
    override fun equals(other: Any?): Boolean {
        if (other !== this) {
            // Two configurations with null ids compare equal whatever their other fields hold, and
            // any Id whose text matches another's counts as the same.
            if (other !is InteractionConfiguration || other.id?.toString() != id?.toString()) {
                return false
            }
        }
        return true
    }

    /**
     * A null id hashes to 0, which agrees with equals treating all null ids as equal.
     */
    override fun hashCode(): Int = id?.toString()?.hashCode() ?: 0

    @JvmInline
    private value class InteractionId(val value: String) : Id {
        override fun toString(): String = value
    }

    companion object {
        @JvmField
        val NEW_INTERACTION_ID: Id = InteractionId("NEW_ID")

        fun newBuilder(previous: InteractionConfiguration? = null): Builder = Builder(previous)

        fun createId(value: String?): Id? =
            value?.let { InteractionId(it) }
    }

    class Builder(previous: InteractionConfiguration?) {
        private var interactionId: Id? = previous?.id
        private var name: InlineText? = previous?.name
        private var path: URI? = previous?.path
        private var captureAttributeSummaries: List<CapturePoint>? = previous?.captureAttributeSummaries
        private var captureActivitySummaries: List<Interaction>? = previous?.captureActivitySummaries
        private var optimizationPointsSummaries: List<OptimizationPoint>? = previous?.optimizationPointsSummaries
        private var verifiedIfVisited: Boolean? = previous?.verifiedIfVisited

        fun setName(value: String?): Builder =
            apply {
                // A null name leaves the previous name in place rather than clearing it.
                value?.let {
                    name = InlineText(it)
                }
            }

        fun setPath(value: String?): Builder =
            apply {
                // Null or empty input keeps the previous path; URI.create throws
                // IllegalArgumentException on a malformed string.
                if (value.isNullOrEmpty().not()) {
                    path = URI.create(value)
                }
            }

        fun build(): InteractionConfiguration {
            return InteractionConfiguration(
                id = interactionId,
                name = name,
                path = path,
                captureAttributeSummaries = captureAttributeSummaries ?: emptyList(),
                captureActivitySummaries = captureActivitySummaries ?: emptyList(),
                verifiedIfVisited = verifiedIfVisited,
                optimizationPointsSummaries = optimizationPointsSummaries,
            )
        }
    }
}
