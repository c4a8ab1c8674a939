/*
 * Actions for the SDK config slice: clear it, set only the site key, or replace its stored fields
 * from a configuration.
 */
package sdk.config

import app.config.Configuration
import app.config.SiteKey

sealed class ConfigAction {
    object ClearConfig : ConfigAction()
    data class SetSiteKey(val siteKey: SiteKey?) : ConfigAction()
    data class SetCurrentConfiguration(val config: Configuration?) : ConfigAction()
}
