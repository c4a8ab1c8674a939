package app.config

/**
 * The configuration selectors of this package under the object name that their callers use
 * (`ConfigSelectors.serverConfig(state)`, `ConfigSelectors.getServerConfig()` from Java).
 */
object ConfigSelectors {
    @JvmStatic val settings get() = app.config.settings
    @JvmStatic val serverConfig get() = app.config.serverConfig
    @JvmStatic val credentials get() = app.config.credentials
    @JvmStatic val baseUri get() = app.config.baseUri
    @JvmStatic val endpointInfo get() = app.config.endpointInfo
    @JvmStatic val userType get() = app.config.userType
    @JvmStatic val siteKey get() = app.config.siteKey
    @JvmStatic val normalizedUri get() = app.config.normalizedUri
    @JvmStatic val runtimeReady get() = app.config.runtimeReady
    @JvmStatic val designTimeReady get() = app.config.designTimeReady
    @JvmStatic val host get() = app.config.host
    @JvmStatic fun thinstance() = app.config.serverConfig
    @JvmStatic fun consumerCredentials() = app.config.oauthCredentials
}
