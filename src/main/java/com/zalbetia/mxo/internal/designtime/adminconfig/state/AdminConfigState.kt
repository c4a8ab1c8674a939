package com.zalbetia.mxo.internal.designtime.adminconfig.state

/**
 * Admin config screen flags and log directory; log-to-file loading starts true, directory empty.
 */
internal data class AdminConfigState(
    val isLoggingToFile: Boolean = false,
    val isLoadingLogToFile: Boolean = true,
    val logFileDirectory: String = "",
    val isAdminConfigOpen: Boolean = false
)
