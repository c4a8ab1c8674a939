/*
 * Declares a serializable DatasourceKey made of five nullable fields, each defaulting to null.
 */
package interactionmap

import app.config.SiteKey
import app.config.Thinstance
import app.config.Touchpoint
import app.state.effects.DatasourceKey
import app.state.effects.Id
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("l8.e")
data class InteractionMapDataSourceKey(
    val thinstance: Thinstance? = null,
    val siteKey: SiteKey? = null,
    val touchpoint: Touchpoint? = null,
    val eTag: ETag? = null,
    @Contextual val releaseId: Id? = null
) : DatasourceKey
