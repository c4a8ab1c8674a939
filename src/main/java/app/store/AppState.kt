package app.store

/** The SDK's whole state: one [MapState] with a slot per registered slice. */
typealias AppState = MapState
