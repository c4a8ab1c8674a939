/*
 * Keeps the authorization slice of a map-based store. installReducer wraps the current root
 * reducer so that, after that reducer runs, the slice stored under the AuthorizationState class
 * name is reduced by the slice reducer below and written back. The slice reducer reacts only to
 * AuthAction values. It starts from a default AuthorizationState when no slice exists and returns
 * an updated copy for each action, while any other action leaves the slice as it was. The
 * authorizationState extension reads the slice back by the same key.
 */
package app.auth

import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.designtime.authorization.AuthorizationState

/**
 * Key under which the slice lives in the map state. Both the installing wrapper and the
 * authorizationState getter use it, so they always address the same entry.
 */
private val stateKey = AuthorizationState::class.simpleName!!

/**
 * Public function to install reducer that computes this state.
 */
internal fun ReducerConfig.installReducer() {
    val key = stateKey
    val authorizationReducer = reducer()
    // Installing twice fails here with IllegalArgumentException, because keys.add returns false
    // for a key already present. This keeps two reducers from writing the same slice.
    require(keys.add(key)) { "Key $key has already been added." }
    // Captured before rootReducer is reassigned, so the wrapper calls the earlier chain rather
    // than recursing into itself.
    val previousReducer = rootReducer
    // wrap the existing reducer so that this state is reduced under its key of the map state
    rootReducer = Reducer { state, action ->
        val mapState = requireNotNull(previousReducer.reduce(state, action)) {
            "expected state returned for map based state"
        }
        // The slice is read with a safe cast, so a missing value or one of another type arrives as
        // null and the reducer starts from defaults. The result, which may itself be null, is
        // written back under the key.
        mapState.set(key, authorizationReducer.reduce(mapState.map[key] as? AuthorizationState, action))
        // The same map state object is returned after set, so the slice travels on with whatever
        // the previous reducers produced.
        mapState
    }
}

/**
 * Reducer for the authorization slice alone. A null result means no slice existed and the action
 * did not create one.
 */
internal fun reducer(): Reducer<AuthorizationState> =
    Reducer { state, action ->
        (action as? AuthAction)?.run {
            // The first AuthAction on an absent slice builds from a default AuthorizationState.
            // For example, AutoLoginStart on null yields a default state with isAuthenticating set
            // to true.
            val newState = state ?: AuthorizationState()

            when (this) {
                AuthAction.AutoLoginStart -> {
                    newState.copy(isAuthenticating = true)
                }
                is AuthAction.AutoLoginSuccess -> {
                    newState.copy(
                        authenticationAccessToken = authenticationAccessToken,
                        isAuthenticating = false
                    )
                }
                is AuthAction.AutoLoginFailure -> {
                    newState.copy(
                        authenticationAccessToken = null,
                        isAuthenticating = false
                    )
                }
                is AuthAction.FetchRememberMeCredentialsStart -> {
                    newState.copy(
                        isLoadingRememberMe = true
                    )
                }
                is AuthAction.FetchRememberMeCredentialsFailure -> {
                    newState.copy(
                        isLoadingRememberMe = false
                    )
                }
                is AuthAction.FetchRememberMeCredentialsSuccess -> {
                    newState.copy(
                        rememberMe = rememberMe,
                        isLoadingRememberMe = false,
                        clientCredentials = clientCredentials
                    )
                }
                is AuthAction.PersistRememberMeCredentialsFailure,
                AuthAction.PersistRememberMeCredentialsStart -> {
                    // Persist start and failure return the incoming state, not newState, so a null
                    // slice stays null instead of becoming a default one.
                    state
                }
                is AuthAction.PersistRememberMeCredentials -> {
                    newState.copy(
                        rememberMe = rememberMe,
                        authenticationAccessToken = authenticationAccessToken,
                        clientCredentials = clientCredentials
                    )
                }
                is AuthAction.PerformLoginFailure -> {
                    // A failed login drops both the token and the client credentials and records
                    // the diagnostic fields, which PerformLoginStart and ResetAuthentication later
                    // clear.
                    newState.copy(
                        authenticationAccessToken = null,
                        clientCredentials = null,
                        systemCode = systemCode,
                        throwable = throwable,
                        authenticationResultCode = resultCode,
                        isAuthenticating = false
                    )
                }
                is AuthAction.PerformLoginStart -> {
                    newState.copy(
                        systemCode = null,
                        throwable = null,
                        authenticationResultCode = null,
                        isAuthenticating = true
                    )
                }
                is AuthAction.PerformLoginSuccess -> {
                    newState.copy(
                        rememberMe = rememberMe,
                        authenticationAccessToken = authenticationAccessToken,
                        clientCredentials = clientCredentials,
                        hasManuallyAuthenticatedOnce = true,
                        isAuthenticating = false
                    )
                }
                AuthAction.ResetAuthentication -> {
                    newState.copy(
                        systemCode = null,
                        throwable = null,
                        authenticationResultCode = null
                    )
                }
                is AuthAction.UpdateAuthenticationAccessToken -> {
                    // The flag is sticky: once true it stays true. For example, false with a null
                    // token stays false, false with a non-null token becomes true, and true with a
                    // null token stays true, so clearing the token never resets it.
                    newState.copy(
                        authenticationAccessToken = authenticationAccessToken,
                        hasManuallyAuthenticatedOnce =
                            newState.hasManuallyAuthenticatedOnce ||
                            authenticationAccessToken != null
                    )
                }
                is AuthAction.UpdateClientCredentials -> {
                    newState.copy(
                        clientCredentials = clientCredentials
                    )
                }
            }
        } ?: state
    }

internal val MapState.authorizationState: AuthorizationState?
    get() = map[stateKey] as? AuthorizationState
