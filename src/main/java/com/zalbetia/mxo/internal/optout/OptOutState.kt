/*
 * Immutable opt-out snapshot holding user flags, nullable dev flags, and separate in-progress
 * flags, log records and errors for persisting and fetching.
 */
package com.zalbetia.mxo.internal.optout

import app.logging2.LogRecord

data class OptOutState(
    val optOut: Boolean = false,
    val isOptedOutOfCityCountryDetection: Boolean = false,
    val devOptOut: Boolean? = null,
    val devOptedOutOfCityCountryDetection: Boolean? = null,
    val isPersistingOptOut: Boolean = false,
    val persistOptOutErrorCode: LogRecord? = null,
    val persistOptOutError: Throwable? = null,
    val isFetchingOptOut: Boolean = false,
    val fetchOptOutErrorCode: LogRecord? = null,
    val fetchOptOutError: Throwable? = null
)
