package app.interactions

/**
 * The version of the MXO SDK.
 */
val sdkVersion: String = "1.1.2"
