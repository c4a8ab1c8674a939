package app.capture.attribute

import app.state.effects.DatasourceKey
import app.state.effects.Id

/** Names one capture attribute of a workspace for the capture attribute data source; a null id names none yet. */
data class CaptureAttributeItem(
    val workspaceId: Id? = null,
    val id: Id? = null,
) : DatasourceKey
