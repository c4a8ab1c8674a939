package com.zalbetia.mxo.internal.designtime.capture.activity.ui

import android.widget.CompoundButton
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** Emits the checked state of the button each time it changes; the listener is removed when collection stops. */
internal fun CompoundButton.checkChanges(): Flow<Boolean> = callbackFlow {
    // The button holds one listener, so this replaces any set earlier; trySend never suspends
    // inside the UI callback.
    setOnCheckedChangeListener { _, isChecked -> trySend(isChecked) }

    awaitClose { setOnCheckedChangeListener(null) }
}
