/*
 * Identifies one remember-me entry by site key and thinstance, either possibly null.
 */
package app.auth

import app.config.SiteKey
import app.config.Thinstance
import app.state.effects.DatasourceKey

data class RememberMeDataSourceKey(val siteKey: SiteKey?, val thinstance: Thinstance?) : DatasourceKey
