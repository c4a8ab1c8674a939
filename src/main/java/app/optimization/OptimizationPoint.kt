package app.optimization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.runtime.MediaType
import app.runtime.PointPath
import app.util.InlineText

/**
 * Represents a point in runtime.
 *
 * @property path Points in runtime to apply changes (optional).
 * @property responseId The associated response identifier (optional).
 * @property data The inline data.
 * @property mimeType The MIME media type specification of the payload.
 * @property directive The placement mode.
 * @property viewpointName The name of the viewpoint.
 * @property name A name for the point.
 * @constructor Creates a point for runtime.
 */
@Serializable
@SerialName("o8.f")
class OptimizationPoint constructor(
  val path: PointPath? = null,
  val responseId: OptimizationResponseId? = null,
  val data: OptimizationData = OptimizationData(),
  val mimeType: MediaType = MediaType.JSON,
  val directive: PlacementMode = PlacementMode.REPLACE,
  @SerialName("viewpointName")
  private val _viewpointName: InlineText? = null,
  @SerialName("name")
  private val _name: InlineText? = null
) {
  /**
   * Returns an empty string when the field is absent; equals and hashCode compare the raw field,
   * so an absent name and one with an empty value still count as different points.
   */
  val viewpointName: String get() = this._viewpointName?.value.orEmpty()
  val name: String get() = this._name?.value.orEmpty()

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is OptimizationPoint) return false

    if (path != other.path) return false
    if (responseId != other.responseId) return false
    if (data != other.data) return false
    if (mimeType != other.mimeType) return false
    if (directive != other.directive) return false
    if (_viewpointName != other._viewpointName) return false
    if (_name != other._name) return false

    return true
  }

  /**
   * Hashes the same seven fields equals compares, so equal points hash alike. A null path,
   * responseId or name contributes 0, as Kotlin's hashCode on null returns 0.
   */
  override fun hashCode(): Int {
    var result = path.hashCode()
    result = 31 * result + responseId.hashCode()
    result = 31 * result + data.hashCode()
    result = 31 * result + mimeType.hashCode()
    result = 31 * result + directive.hashCode()
    result = 31 * result + _viewpointName.hashCode()
    result = 31 * result + _name.hashCode()
    return result
  }

  override fun toString(): String {
    // Prints the raw InlineText fields, not the getter strings.
    return "OptimizationPoint(path=$path, responseId=$responseId, data=$data, mimeType=$mimeType, directive=$directive, viewpointName=$_viewpointName, name=$_name)"
  }
}
