/*
 * Key for client-credential data; two keys are equal when both site key and thinstance match.
 */
package app.auth

import app.config.SiteKey
import app.config.Thinstance
import app.state.effects.DatasourceKey

data class ClientCredentialsDataSourceKey constructor(
    val siteKey: SiteKey?,
    val thinstance: Thinstance?
) : DatasourceKey
