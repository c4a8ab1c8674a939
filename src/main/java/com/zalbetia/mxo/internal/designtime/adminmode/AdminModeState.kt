/*
 * Holds admin-mode view state: whether admin views were created, a record and throwable from that
 * creation, and two flags.
 */
package com.zalbetia.mxo.internal.designtime.adminmode

import app.logging2.LogRecord

internal data class AdminModeState(
	val adminViewsCreated: Boolean = false,
	val adminViewsCreatedSystemCode: LogRecord? = null,
	val adminViewsCreatedThrowable: Throwable? = null,
	val isUpdatingAdminViews: Boolean = false,
	val isAdminErrorDialogOpen: Boolean = false,
)
