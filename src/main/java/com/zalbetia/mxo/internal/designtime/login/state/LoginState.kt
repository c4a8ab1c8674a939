package com.zalbetia.mxo.internal.designtime.login.state

/**
 * The login screen is considered closed until this flag is set.
 */
internal data class LoginState(
  val isLoginScreenOpen: Boolean = false,
)
