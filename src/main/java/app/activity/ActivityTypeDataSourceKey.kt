/*
 * Keys a data source by its workspace id and activity type id, using each id's own equals, so that
 * two null ids also count as a match.
 */
package app.activity

import app.state.effects.DatasourceKey
import app.state.effects.Id

data class ActivityTypeDataSourceKey(
  val workspaceId: Id? = null,
  val activityTypeId: Id? = null,
) : DatasourceKey {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ActivityTypeDataSourceKey) return false

    if (workspaceId != other.workspaceId) return false
    if (activityTypeId != other.activityTypeId) return false

    return true
  }

  override fun hashCode(): Int {
    // A null id adds 0; for example, two null ids give 31 * 0 + 0 = 0.
    var result = workspaceId?.hashCode() ?: 0
    result = 31 * result + (activityTypeId?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "ActivityTypeDataSourceKey(workspaceId=$workspaceId, activityTypeId=$activityTypeId)"
  }
}
