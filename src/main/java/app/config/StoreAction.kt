package app.config

/**
 * The store's own actions: its creation, the SDK's start with a configuration, and the changes of
 * that configuration.
 */
sealed class StoreAction {

    /** Dispatched once by createStore when a store has been created. */
    object InitAction : StoreAction()

    /** The SDK starts with [config]. */
    data class Init(val config: Configuration) : StoreAction()

    object Reset : StoreAction()

    object Load : StoreAction()

    object Update : StoreAction()

    data class ConfigurationChange(val configuration: Configuration) : StoreAction()

    data class ConfigurationUpdate(val configuration: Configuration) : StoreAction()

    object ConfigUpdated : StoreAction()
}
