package com.zalbetia.mxo.internal.identity.transfer.state

/**
 * The identity transfer slice of the store: whether the host disabled identity transfer.
 */
data class IdentityTransferState(val isIdentityTransferDisabled: Boolean = false)
