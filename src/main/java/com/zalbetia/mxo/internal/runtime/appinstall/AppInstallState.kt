package com.zalbetia.mxo.internal.runtime.appinstall

/**
 * Represents the app install state.
 *
 * @property appInstallSent Flag indicating whether the app install has been sent.
 * @property appInstallTime Timestamp of the app install time.
 * @property sendingAppInstall Flag indicating if the app installation information is being sent.
 * @property loadingAppInstallSent Flag indicating if the app-install-sent flag is being loaded.
 */
internal data class AppInstallState(
    val appInstallSent: Boolean = false,
    val appInstallTime: Long? = null,
    val sendingAppInstall: Boolean = false,
    val loadingAppInstallSent: Boolean = true
)
