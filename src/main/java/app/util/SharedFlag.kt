package app.util

/** Set when the SDK's start fails: every public API then refuses to run. */
object SharedFlag {
    @Volatile
    var flag: Boolean = false
}
