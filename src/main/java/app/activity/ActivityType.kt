package app.activity

import app.state.effects.Id
import app.state.effects.Identifiable
import app.util.InlineText
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("y4.a")
public data class ActivityType(
  @SerialName("name")
  public val name: InlineText? = null,
  @SerialName("id")
  override val id: Id? = null,
  @SerialName("lifeCycleStageId")
  public val lifeCycleStageId: Id? = null,
  @SerialName("lifeCycleStateName")
  public val lifeCycleStateName: InlineText? = null,
) : Identifiable {

  // Two activity types are equal only when both have an id with the same text.
  override fun equals(other: Any?): Boolean = when {
    // Only the id text is compared, and an instance with a null id is equal to nothing.
    other !is ActivityType -> false
    else -> id?.toString().let { it != null && it == other.id?.toString() }
  }

  /**
   * Only the id text is hashed, matching equals; a null id hashes to 0.
   */
  override fun hashCode(): Int = id?.toString().hashCode()

  override fun toString() =
    "ActivityType(name=$name, id=$id, lifeCycleStageId=$lifeCycleStageId, lifeCycleStateName=$lifeCycleStateName)"

  public companion object {

    /**
     * A null value gives a null Id; any other string, including an empty one, is wrapped as an
     * ActivityTypeId.
     */
    public fun toId(value: String?): Id? = value?.let { ActivityTypeId(it) }
  }

  /**
   * This type is private, so outside this class an ActivityTypeId is only obtained through toId.
   */
  @JvmInline
  @Serializable
  @SerialName("com.zalbetia.mxo.internal.designtime.capture.activitytype.ActivityType.ActivityTypeId")
  private value class ActivityTypeId(val value: String) : Id {
    override fun toString(): String = value
  }
}
