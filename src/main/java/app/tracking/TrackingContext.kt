package app.tracking

/**
 * Where a tracked view belongs: the interaction on screen and the view's element path in it.
 */
class TrackingContext(val interactionId: String, val elementPath: String)
