package app.interaction2

import app.state.effects.DatasourceKey
import app.state.effects.Id

/**
 * Up to four optional ids act together as one datasource key; any of them may be null. The
 * touchpoint is the site whose interactions are listed.
 */
class ReferenceIds(
    val workspaceId: Id? = null,
    val touchpointId: Id? = null,
    val interactionId: Id? = null,
    val quaternaryId: Id? = null,
) : DatasourceKey
