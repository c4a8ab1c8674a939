package app.state.effects

/** Names what a data source fetches or updates; each data source has its own key type. */
interface DatasourceKey
