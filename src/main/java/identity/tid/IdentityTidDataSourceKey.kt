/*
 * Pairs an optional thinstance and site key that together name one stored transaction ID.
 */
package identity.tid

import app.config.SiteKey
import app.config.Thinstance
import app.state.effects.DatasourceKey

/**
 * Either part may be null; the preferences data source writes a null part as empty text.
 */
data class IdentityTidDataSourceKey(val thinstance: Thinstance?, val siteKey: SiteKey?) : DatasourceKey
