/*
 * Turns a view's clicks into a Flow of Unit, wrapping each click in trace enter and exit calls.
 */
package app.resources

import android.view.View
import tracing.TraceSection
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

suspend fun View.clicks(): Flow<Unit> = callbackFlow {

    val listener = View.OnClickListener { view ->
        TraceSection.onClickEnter(view)
        try {
            // trySend does not suspend inside the UI callback.
            trySend(Unit)
        } finally {
            TraceSection.onClickExit()
        }
    }

    setOnClickListener(listener)

    // Collection replaces any earlier listener on the view, and closing the flow clears the view's
    // listener.
    awaitClose { setOnClickListener(null) }
}
