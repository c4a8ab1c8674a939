package app.config

import app.serialization.DateSerializer
import app.state.effects.Id
import app.state.effects.Identifiable
import app.util.InlineText
import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Information about the release
 *
 * @property id an identifier for the release
 * @property status the status of the release
 * @property lastUpdatedDate when the configuration was last released
 * @property name the name of the release
 * @property lastUpdatedBy who released it
 */
@Serializable
@SerialName("e4.z")
data class Release(
  override val id: Id?,
  val status: ExperienceStatus,
  @Serializable(with = DateSerializer::class)
  val lastUpdatedDate: Date?,
  val name: InlineText?,
  val lastUpdatedBy: InlineText?
) : Identifiable {

  /**
   * @param value the identifier for the release
   */
  @Serializable
  @SerialName("com.zalbetia.mxo.internal.configuration.ReleaseData.ReleaseId")
  class ReleaseId(private val value: String) : Id {
    /**
     * Equality compares only the wrapped string, so two ReleaseId instances built from the same
     * identifier are equal.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ReleaseId) return false
      return value == other.value
    }

    /**
     * Hashes the same string that equals compares, so equal ids behave as one key in hash maps and
     * sets.
     */
    override fun hashCode(): Int = value.hashCode()

    /**
     * Returns the raw identifier with no surrounding text.
     */
    override fun toString(): String = value
  }

  companion object {
    /**
     * Maps a string identifier into a [ReleaseId]
     *
     * @param id the string identifier for the release
     * @return the [ReleaseId] for the associated values
     */
    fun createId(id: String?): Id? {
      // A null string gives a null id, never a ReleaseId wrapping nothing.
      return id?.let { ReleaseId(id) }
    }
  }
}
