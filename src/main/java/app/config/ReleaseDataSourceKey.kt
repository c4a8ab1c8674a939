package app.config

import app.state.effects.DatasourceKey
import app.state.effects.Id

/**
 * Key selecting which releases are loaded: the workspace and whether launchpad releases are included.
 */
data class ReleaseDataSourceKey(
    val workspaceId: Id?,
    val includeLaunchpad: Boolean,
) : DatasourceKey
