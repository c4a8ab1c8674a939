/*
 * Key for app install data, made of a thinstance and a site key, either of which may be null.
 */
package app.appinstall.epic

import app.config.SiteKey
import app.config.Thinstance
import app.state.effects.DatasourceKey

data class AppInstallDataSourceKey(val thinstance: Thinstance?, val siteKey: SiteKey?):
    DatasourceKey
