package app.store

import android.content.Context

/**
 * Performs no work on the [Context].
 */
internal fun Context.requireContext() {
}
