/*
 * Wraps a string identifier. create returns null rather than a PointId for null input, and
 * equality and hashing go by the wrapped string.
 */
package app.capture2

import app.state.effects.Id
import kotlinx.serialization.Serializable

@Serializable
public class PointId private constructor(public val value: String? = null) : Id {

    public companion object {

        public fun create(value: String?): PointId? {
            return value?.let {
                PointId(value = value)
            }
        }
    }

   override fun equals(other: Any?): Boolean {
        return value != null && other is PointId && other.value == value
    }

    override fun hashCode(): Int {
        return value?.hashCode() ?: 0
    }

   override fun toString(): String{
        // Prints the bare string, or null when value is null.
        return "$value"
    }
}
