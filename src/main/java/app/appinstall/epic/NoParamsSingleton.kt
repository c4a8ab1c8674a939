package app.appinstall.epic

import app.state.effects.DatasourceKey

/**
 * Key passed to the app install time data source.
 */
object NoParamsSingleton : DatasourceKey
