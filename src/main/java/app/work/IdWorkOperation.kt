/*
 * Gives each instance a random UUID and bases equals, hashCode and toString on it, so operations
 * are equal only when their UUIDs match.
 */
package app.work

import java.util.UUID

abstract class IdWorkOperation : WorkOperation {
    private data class Id(
        val value: UUID = UUID.randomUUID()
    ) : app.state.effects.Id

    private val identity = Id()
    final override val id: app.state.effects.Id = identity

    final override fun equals(other: Any?): Boolean {
        return when (other) {
            is IdWorkOperation -> {
                other.identity.value == this.identity.value
            }
            else -> false
        }
    }

    final override fun hashCode(): Int {
        // Id is a data class, so its hash follows the same UUID that equals compares.
        return identity.hashCode()
    }

    override fun toString(): String {
        return "IdWorkOperation(id=${identity.value})"
    }
}
