package app.login

import app.auth.AuthorizationStateSelectors
import app.designtime.touchpoints.flagSelector
import app.designtime.workspace.flagSelector as workspaceFlagSelector
import app.logging2.LogRecord
import app.selector.Selector
import app.store.MapState
import com.zalbetia.mxo.internal.designtime.login.state.LoginState
import memoize.memoizePair
import memoize.memoizeSingle
import memoize.memoizeTriple

/**
 * Select the login state.
 */
private val loginStateSelector: Selector<MapState, LoginState?> = Selector { state ->
    state?.getLoginState()
}

/**
 * Selector for whether the login screen is shown.
 */
private val loginShownSelector: Selector<MapState, Boolean> = memoizeSingle(loginStateSelector, IsLoginShown)

/**
 * Selector for whether there's an active login. An active login is defined as any login attempt that's
 * in progress either automatically or upon validation of credentials in the login screen.
 */
private val anyLoginActiveSelector: Selector<MapState, Boolean> = memoizeTriple(
    AuthorizationStateSelectors.enabledSelector,
    workspaceFlagSelector,
    flagSelector,
    AnyOfThree
)

/**
 * Select if the login is in progress.
 */
val loginInProgressSelector: Selector<MapState, Boolean> = memoizePair(
    loginShownSelector,
    anyLoginActiveSelector,
    AnyOfTwo
)

/**
 * Combine the potential error information that can be provided.
 */
val loginErrorSelector: Selector<MapState, Pair<LogRecord?, Throwable?>> = memoizePair(
    AuthorizationStateSelectors.statusSelector,
    AuthorizationStateSelectors.errorSelector,
    LoginErrorPairSelector
)

/**
 * Function used to test if the loginScreenOpen flag is set and isn't null.
 */
private object IsLoginShown : Function1<LoginState?, Boolean> {
    // A missing state and a missing flag both count as not shown.
    override fun invoke(state: LoginState?): Boolean = state?.loginScreenOpen ?: false
}

/**
 * Function that can be used with [memoizeTriple] to return true if any of the three inputs is true.
 */
private object AnyOfThree : Function3<Boolean, Boolean, Boolean, Boolean> {
    /**
     * Active when any one of the three flags is set; for example, false, true, false gives true.
     */
    override fun invoke(in1: Boolean, in2: Boolean, in3: Boolean): Boolean =
        in1 || in2 || in3
}

/**
 * Function that can be used with [memoizePair] to return true if either input is true.
 */
private object AnyOfTwo : Function2<Boolean, Boolean, Boolean> {
    /**
     * In progress when the screen is shown or a login is active, so either can hold alone.
     */
    override fun invoke(in1: Boolean, in2: Boolean): Boolean = in1 || in2
}

/**
 * Function that takes a status and error input and returns a [Pair] of those values.
 */
private object LoginErrorPairSelector : Function2<LogRecord?, Throwable?, Pair<LogRecord?, Throwable?>> {
    /**
     * Keeps status and error together so a consumer reads both from one selection; the error may
     * be null while a status is still present.
     */
    override fun invoke(in1: LogRecord?, in2: Throwable?): Pair<LogRecord?, Throwable?> =
        in1 to in2
}
