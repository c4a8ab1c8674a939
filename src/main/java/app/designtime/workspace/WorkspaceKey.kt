/*
 * Key for workspace retrieval; retrieve fails when its site key is null.
 */
package app.designtime.workspace

import app.config.SiteKey
import app.state.effects.DatasourceKey

data class WorkspaceKey(
    val siteKey: SiteKey? = null
) : DatasourceKey
