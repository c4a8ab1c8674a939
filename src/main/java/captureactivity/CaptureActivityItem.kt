package captureactivity

import app.state.effects.DatasourceKey
import app.state.effects.Id

/** Names one capture activity of a workspace for the capture activity data source; a null id names none yet. */
data class CaptureActivityItem(
    val workspaceId: Id? = null,
    val id: Id? = null,
) : DatasourceKey
