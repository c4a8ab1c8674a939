/*
 * Immutable pokerchip flags; draw-over denial defaults to null, not false.
 */
package com.zalbetia.mxo.internal.designtime.pokerchip.state

data class PokerchipState(
    val isInvalidMessageOpen: Boolean = false,
    val isDrawOverPermissionDenied: Boolean? = null,
    val isRequestingRequiredPermissions: Boolean = false
)
