package com.zalbetia.mxo.internal.initialization

/** Start-up actions: the reducer marks Start as in progress; MXOInitProvider dispatches Stop when start-up is done. */
sealed class InitializationAction {
    object Start : InitializationAction()
    object Stop : InitializationAction()
}
