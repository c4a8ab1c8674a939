package com.zalbetia.mxo.internal.runtime.optimizations.notifications.fullscreen.state

/**
 * The immutable full screen notification state.
 *
 * @property isOpen Indicates if the full screen notification is open.
 */
internal data class FullScreenNotificationState(
    val isOpen: Boolean = false
)
