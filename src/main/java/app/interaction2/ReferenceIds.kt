package app.interaction2

import app.state.effects.DatasourceKey
import app.state.effects.Id

/**
 * Up to four optional ids act together as one datasource key; any of them may be null.
 */
class ReferenceIds(
    val primaryId: Id? = null,
    val secondaryId: Id? = null,
    val tertiaryId: Id? = null,
    val quaternaryId: Id? = null,
) : DatasourceKey
