/*
 * Derives booleans, strings and fields from the authorization state held in MapState. Every
 * selector starts from stateSelector, which yields null when the store or its authorization state
 * is missing. Field selectors then default to null, false or an empty string. rememberMeSelector
 * combines six of these values, including runtime readiness and preview mode, into one flag.
 */
package app.auth

import app.config.ConfigSelectors
import app.config.inPreviewMode
import app.selector.SelectorFactory
import app.logging2.LogRecord
import app.selector.Selector
import app.store.MapState
import com.zalbetia.mxo.internal.designtime.authorization.AuthorizationState
import memoize.memoizeSingle
import memoize.memoizeSextet

// Selectors used on the [AuthorizationState].

private val stateSelector: Selector<MapState, AuthorizationState?> =
    Selector { state -> toAuthorizationState(state) }

/**
 * True only when a state exists and its rememberMe flag is set.
 */
val loadingSelector: Selector<MapState, Boolean> =
    memoizeSingle(stateSelector) { authorizationState: AuthorizationState? -> authorizationState != null && authorizationState.rememberMe }

val resultSelector: Selector<MapState, AuthToken?> =
    SelectorFactory.derive(stateSelector) { authorizationState: AuthorizationState? -> authorizationState?.authenticationAccessToken }

val tokenSelector: Selector<MapState, ClientCredentials?> =
    SelectorFactory.derive(stateSelector) { authorizationState: AuthorizationState? -> authorizationState?.clientCredentials }

/**
 * True only when a state exists and hasManuallyAuthenticatedOnce is set.
 */
val succeededSelector: Selector<MapState, Boolean> =
    memoizeSingle(stateSelector) { authorizationState: AuthorizationState? -> authorizationState != null && authorizationState.hasManuallyAuthenticatedOnce }

private val attemptCountSelector: Selector<MapState, Int?> =
    SelectorFactory.derive(stateSelector) { authorizationState: AuthorizationState? -> authorizationState?.authenticationResultCode }

/**
 * Defaults to false when there is no state.
 */
val enabledSelector: Selector<MapState, Boolean> =
    memoizeSingle(stateSelector) { authorizationState: AuthorizationState? -> authorizationState?.isAuthenticating ?: false }

val statusSelector: Selector<MapState, LogRecord?> =
    SelectorFactory.derive(stateSelector) { authorizationState: AuthorizationState? -> authorizationState?.systemCode }

val errorSelector: Selector<MapState, Throwable?> =
    SelectorFactory.derive(stateSelector) { authorizationState: AuthorizationState? -> authorizationState?.throwable }

/**
 * Joins the token type and access token with a space. For example, type "Bearer" and token "abc"
 * give "Bearer abc". The result is an empty string when there is no token.
 */
val descriptionSelector: Selector<MapState, String> =
    memoizeSingle(resultSelector) { authToken: AuthToken? -> authToken?.let { "${it.tokenType.value} ${it.accessToken.value}" } ?: "" }

val hasResultSelector: Selector<MapState, Boolean> =
    memoizeSingle(resultSelector) { authToken: AuthToken? -> authToken != null }

/**
 * Recomputed from six input selectors, and always requires runtimeReady, succeeded and loading to
 * be true.
 */
val rememberMeSelector: Selector<MapState, Boolean> =
    memoizeSextet(
        ConfigSelectors.runtimeReady,
        hasResultSelector,
        succeededSelector,
        loadingSelector,
        inPreviewMode,
        enabledSelector
    ) { runtimeReady: Boolean, hasResult: Boolean, succeeded: Boolean, loading: Boolean, inPreviewMode: Boolean, enabled: Boolean ->
        when (hasResult) {
            // With no token, preview mode must be on and enabled must be false.
            false -> {
                runtimeReady && succeeded && loading && inPreviewMode && !enabled
            }
            // With a token, preview mode is ignored and enabled must be true.
            true -> {
                runtimeReady && succeeded && loading && enabled
            }
        }
    }

/**
 * The null-safe access means a null store gives a null state rather than an exception.
 */
private fun toAuthorizationState(store: MapState?): AuthorizationState? =
    store?.authorizationState

/**
 * The selectors above under the name most of their callers use.
 */
object AuthorizationStateSelectors {
    /**
     * Each getter forwards to a top-level val, so it returns the same selector instance on every
     * call.
     */
    val loadingSelector get() = app.auth.loadingSelector
    val enabledSelector get() = app.auth.enabledSelector
    val statusSelector get() = app.auth.statusSelector
    val errorSelector get() = app.auth.errorSelector
    val hasResultSelector get() = app.auth.hasResultSelector
    val rememberMeSelector get() = app.auth.rememberMeSelector
}
