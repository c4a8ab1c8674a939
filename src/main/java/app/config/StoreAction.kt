package app.config

/**
 * The store's own actions: its creation, the SDK's start and the changes of its configuration.
 */
sealed class StoreAction {

    /** Dispatched once by createStore when a store has been created. */
    object InitAction : StoreAction()

    object Reset : StoreAction()

    object Load : StoreAction()

    object Update : StoreAction()

    object ConfigUpdated : StoreAction()
}
