package app.message

import app.selector.Selector
import app.store.MapState
import com.zalbetia.mxo.internal.designtime.ui.message.MessageState
import memoize.memoizeSingle

/**
 * Selectors for <code>MessageState</code>
 **/

/**
 * Returns the <code>MessageState</code> if it exists. It is possible that <code>null</code> will
 * be the result, which is why the returned <code>MessageState</code> must be marked with "?".
 */
val messageStateSelector: Selector<MapState, MessageState?> = Selector { state ->
    selectMessageStateOrNull(state)
}

/**
 * Returns true if a message is active/displayed or false if no message is present.
 */
val hasMessageSelector: Selector<MapState, Boolean> = memoizeSingle(messageStateSelector) { messageState: MessageState? ->
    messageState != null
}

/**
 * A null map state, or a missing or mistyped entry, yields null, which hasMessageSelector reports
 * as no message shown.
 */
private fun selectMessageStateOrNull(state: MapState?): MessageState? = state?.selectMessageState()
