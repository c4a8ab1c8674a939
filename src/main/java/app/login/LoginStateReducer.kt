package app.login

import app.auth.AuthAction
import app.config.SdkMode
import app.config.SdkModeAction
import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.designtime.login.state.LoginState

/**
 * Key for the login state in the store.
 */
private val loginStateKey: String = LoginState::class.simpleName!!

fun ReducerConfig.registerLoginState() {
    val key = loginStateKey
    val subStateReducer = loginStateReducer()
    // Registering twice throws IllegalArgumentException, so each store gets one login sub-state.
    require(keys.add(key)) { "Key $key has already been added." }
    // Captured before reassignment so the new reducer calls the old one rather than itself.
    val previousReducer = reducer
    // Wrap the existing reducer so the login sub-state is reduced on the resulting map state.
    reducer = Reducer { state, action ->
        val newState = requireNotNull(previousReducer.reduce(state, action)) {
            "expected state returned for map based state"
        }
        // A missing value, or one of another type, reads as null and is reduced like a fresh
        // state.
        newState.put(key, subStateReducer.reduce(newState.asMap()[key] as? LoginState, action))
        newState
    }
}

/**
 * Return [LoginState] from the store state.
 */
fun MapState.getLoginState(): LoginState? {
    return asMap()[loginStateKey] as? LoginState
}

/**
 * Returns the [Reducer] for the [LoginState] sub-state.
 */
fun loginStateReducer(): Reducer<LoginState?> = Reducer { state, action ->
    reduceLoginState(state, action)
}

private fun reduceLoginState(
    state: LoginState?,
    action: Any
): LoginState? {
    val currentState = state ?: LoginState()

    when (action) {
        is LoginAction -> {
            return when (action) {
                // Show and Hide also create a default state when none exists yet.
                LoginAction.ShowLogin -> currentState.copy(loginScreenOpen = true)
                LoginAction.HideLogin -> currentState.copy(loginScreenOpen = false)
            }
        }
        is SdkModeAction.SdkModeChange -> {
            if (action.sdkMode != SdkMode.RUNTIME || state == null) {
                // Outside of runtime mode a missing state is created; in runtime mode the state is cleared.
                if (action.sdkMode != SdkMode.RUNTIME && state == null) {
                    return LoginState()
                }
                // A non-runtime change keeps an existing state, and a runtime change with no state
                // stays null.
                return state
            }
        }
        is AuthAction.PerformLoginSuccess -> {
            if (state != null) {
                // If a login was performed successfully, then the login screen should
                // be automatically closed and [loginScreenOpen] be reset.
                return state.copy(loginScreenOpen = false)
            }
        }
        else -> {
            // All other actions are ignored.
            return state
        }
    }

    // Reached for a runtime mode change with an existing state, or a login success with no state;
    // both leave the sub-state null.
    return null
}
