package com.zalbetia.mxo.internal.initialization

/** The store's initialization slice. */
data class InitializationState(val inProgress: Boolean = false)
