package app.runtime

import app.state.effects.DatasourceKey
import java.net.URI

/**
 * Resource key data model containing resource URI.
 *
 * @see ResourceDataSource
 */
data class ResourceKey(val uri: URI) : DatasourceKey
