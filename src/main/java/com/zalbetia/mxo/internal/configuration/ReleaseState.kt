package com.zalbetia.mxo.internal.configuration

import app.config.Release
import app.logging2.LogRecord

/**
 * The store's release slice: the releases of the workspace last loaded, or the failure of the last
 * load ([systemCode] and [throwable]); [isActive] is cleared by each load result.
 */
data class ReleaseState(
    val isActive: Boolean = false,
    val systemCode: LogRecord? = null,
    val throwable: Throwable? = null,
    val releases: List<Release> = emptyList(),
)
