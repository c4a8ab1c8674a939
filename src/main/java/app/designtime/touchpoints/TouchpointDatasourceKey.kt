package app.designtime.touchpoints

import app.state.effects.DatasourceKey
import app.state.effects.Id
import app.util.InlineText
import java.net.URI

/**
 * A key identifying Touchpoints in the datasource by name, channel, uri, workspace and touchpoint.
 */
internal data class TouchpointDatasourceKey(
    val name: InlineText?,
    val channel: TouchpointChannel?,
    val uri: URI?,
    val workspaceId: Id?,
    val touchpointId: Id?,
) : DatasourceKey
