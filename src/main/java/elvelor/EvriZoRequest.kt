package elvelor

import app.state.effects.DatasourceKey
import app.state.effects.Id

/** Names the customer attributes of a workspace, or one of them by its id. */
data class EvriZoRequest(
    val workspaceId: Id? = null,
    val attributeId: Id? = null,
) : DatasourceKey
