/*
 * Holds one snapshot of the transaction id, its load and persist progress, and any persist
 * failure.
 */
package com.zalbetia.mxo.internal.identity

import app.logging2.LogRecord
import app.runtime.TransactionId as Tid

data class IdentityState(
    val tid: Tid? = null,
    val isPersistingTid: Boolean = false,
    val persistTidErrorCode: LogRecord? = null,
    val persistTidError: Throwable? = null,
    val isLoadingTid: Boolean = true
)
