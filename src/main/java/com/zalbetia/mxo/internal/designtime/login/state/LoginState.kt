/*
 * Immutable login state, in which the login screen starts out closed.
 */
package com.zalbetia.mxo.internal.designtime.login.state

data class LoginState(
  val loginScreenOpen: Boolean = false,
)
