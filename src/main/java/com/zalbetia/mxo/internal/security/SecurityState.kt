package com.zalbetia.mxo.internal.security

/**
 * The immutable security state.
 *
 * @property sslUpdated Indicates whether the SSL configuration was updated.
 * @property errorUpdatingSsl Indicates whether there was an error while updating the SSL configuration.
 */
internal data class SecurityState(
    val sslUpdated: Boolean = false,
    val errorUpdatingSsl: Boolean = false
)
