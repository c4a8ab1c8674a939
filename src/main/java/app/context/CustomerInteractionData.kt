package app.context

import android.content.Context

/**
 * A listener of [ContextHub]: told of each context set there, and of the current one when it is
 * added.
 */
fun interface CustomerInteractionData {
    fun onContextSet(context: Context)
}
