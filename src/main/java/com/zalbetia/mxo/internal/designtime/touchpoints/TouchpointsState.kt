/*
 * Immutable state for touchpoint creation: an in-progress flag, the failure record or error, and
 * the current touchpoint id.
 */
package com.zalbetia.mxo.internal.designtime.touchpoints

import app.logging2.LogRecord

internal data class TouchpointsState(
    val isCreatingTouchpoint: Boolean = false,
    val createTouchpointSystemCode: LogRecord? = null,
    val createTouchpointError: Throwable? = null,
    val currentTouchpointId: String? = null
)
