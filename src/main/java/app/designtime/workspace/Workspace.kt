package app.designtime.workspace

import app.state.effects.Id
import app.state.effects.Identifiable
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
public class Workspace(
    @Contextual
    override val id: Id? = null,
) : Identifiable {

    // Equal only when both ids are workspace ids with the same value
    override fun equals(other: Any?): Boolean {
        if (other !is Workspace) return false
        val value = (id as? WorkspaceId)?.value ?: return false
        val otherValue = (other.id as? WorkspaceId)?.value ?: return false
        return value == otherValue
    }

    /**
     * Equal workspaces share an equal WorkspaceId, so hashing the id keeps equal objects on one
     * hash.
     */
    override fun hashCode(): Int = id?.hashCode() ?: 0

    override fun toString(): String = "Workspace(id=$id)"

    public companion object {
        /**
         * A null value gives a null id, which equals no workspace.
         */
        public fun fromString(value: String?): Id? = value?.let { WorkspaceId(value = it) }
    }

    /**
     * Private, so fromString is the only way to create the ids that equals accepts.
     */
    @JvmInline
    private value class WorkspaceId(
        val value: String,
    ) : Id {
        // The id's text is the workspace id that the paths carry.
        override fun toString(): String = value
    }
}
