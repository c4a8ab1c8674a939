package app.config

import app.serialization.UriSerializer
import app.state.effects.Id
import app.state.effects.Identifiable
import app.util.InlineText
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.net.URI

/**
 * A touchpoint.
 *
 * @property id The touchpoint ID.
 * @property name The touchpoint name.
 * @property uri The touchpoint URI, if any.
 */
@Serializable
@SerialName("e4.y0")
data class Touchpoint(
  override val id: Id? = null,
  val name: InlineText? = null,
  @Serializable(with = UriSerializer::class) val uri: URI? = null
) : Identifiable {
  /**
   * A touchpoint ID.
   */
  @JvmInline
  private value class TouchpointId(val value: String) : Id {
    override fun toString(): String {
      return value
    }
  }

  companion object {
    /**
     * A null value gives a null ID. Only IDs built here take part in the ID match in equals.
     */
    fun toId(value: String?): Id? {
      return value?.let { TouchpointId(it) }
    }
  }

  override fun equals(other: Any?): Boolean {
    return if (other !is Touchpoint) {
      false
    } else {
      // Equal if both carry the same touchpoint ID or if the URIs read the same as strings.
      val touchpointId = (id as? TouchpointId)?.value
      // `&&` binds tighter than `||`, so matching IDs or matching URI text is enough. Two
      // touchpoints without URIs both read "null" and match whatever their IDs.
      touchpointId != null && touchpointId == (other.id as? TouchpointId)?.value ||
        "$uri" == "${other.uri}"
    }
  }

  override fun hashCode(): Int {
    // Equality can match on the ID alone or on the URI text alone, and such matches chain
    // across any IDs and URIs, so no field can feed the hash without breaking consistency.
    return 0
  }
}
