package app.state.effects

/**
 * Narrows what a [Retriever] or [Updater] reads or writes; each data source has its own key type.
 */
interface DatasourceKey
