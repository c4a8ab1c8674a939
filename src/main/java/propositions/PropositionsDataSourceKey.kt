package propositions

import app.state.effects.DatasourceKey
import app.state.effects.Id

/**
 * A key to identify the affected workspace by its id.
 */
internal data class PropositionsDataSourceKey(val workspaceId : Id?) :
    DatasourceKey
