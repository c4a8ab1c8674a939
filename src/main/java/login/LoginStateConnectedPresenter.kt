/*
 * Connects a login view to a shared state store: user calls become dispatched actions, and store
 * states become view updates and follow-up actions. attach starts five coroutines on stateFlow.
 * Four of them pass each state through a private Flow wrapper, whose mapper applies one selector
 * and forwards only non-null results, then drop consecutive duplicates before a collector reacts.
 * Those collectors push connection status and decrypted credentials to the view, or dispatch
 * failure, error-code, navigation and reset actions. The fifth copies three selected values into
 * private fields on every state.
 */
package login

import app.auth.AuthAction
import app.auth.ClientCredentials
import app.auth.Password
import app.auth.Username
import app.auth.loadingSelector
import app.auth.tokenSelector
import app.config.Thinstance
import app.config.serverConfig as serverConfigSelector
import app.config.siteKey as siteKeySelector
import app.designtime.login.designTimeOffEpic
import app.diagnostics.ActionErrorCode
import app.dispatchers.DispatcherProvider
import app.encryption.EncryptionService
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import designtime.loading.ActivityAction
import app.logging2.LogRecord
import app.logging2.Logger2
import app.login.loginErrorSelector
import app.login.loginInProgressSelector
import app.login.performLogin
import app.message.errorAction
import app.message.systemCodeAction
import app.navigation.NavigationAction
import network.state.hasInternetSelector
import app.presenter.BasePresenter
import app.store.MapState
import app.store.StoreApi
import app.util.Result
import app.util.SdkException

class LoginStateConnectedPresenter(
    private val store: StoreApi<MapState>,
    coroutineDispatchers: DispatcherProvider,
    private val repository: EncryptionService?,
    logger: Logger2
) : BasePresenter<LoginView>(coroutineDispatchers, logger), LoginPresenter {

    /**
     * Passes the arguments through unchanged, nulls included, and logs any exception from dispatch
     * instead of rethrowing it.
     */
    override fun login(username: String?, password: String?, rememberMe: Boolean) {
        try {
            store.dispatch(performLogin(username, password, rememberMe))
        } catch (e: Exception) {
            logger.e(e)
        }
    }

    /**
     * Runs after every login failure handled by LoginResultCollector, and logs rather than throws.
     */
    fun resetLogin() {
        try {
            store.dispatch(AuthAction.ResetAuthentication)
        } catch (e: Exception) {
            logger.e(e)
        }
    }

    /**
     * Nothing is observed until attach is called, and the collectors start only after super.attach
     * returns.
     */
    override fun attach(theView: LoginView) {
        super.attach(theView)
        // The catch sees only exceptions thrown while launching, not ones raised later inside the
        // launched collectors.
        try {
            scope.launch {
                ConnectedStateFlow(store.stateFlow).distinctUntilChanged()
                    .collect(ConnectedStateCollector())
            }
            scope.launch {
                LoggedOutFlow(store.stateFlow).distinctUntilChanged()
                    .collect(LoggedOutCollector())
            }
            scope.launch {
                LoginResultFlow(store.stateFlow).distinctUntilChanged()
                    .collect(LoginResultCollector())
            }
            scope.launch {
                // Debouncing means a burst of token changes less than 100 ms apart reaches the
                // view once, with the last value.
                UserStateFlow(store.stateFlow).debounce(100.milliseconds).distinctUntilChanged()
                    .collect(UserStateCollector())
            }
            scope.launch {
                // No distinctUntilChanged here, so every store state overwrites the fields below.
                store.stateFlow.collect(UserInfoCollector())
            }
        } catch (e: Exception) {
            logger.e(e)
        }
    }

    private inner class ConnectedStateCollector : FlowCollector<Boolean> {
        override suspend fun emit(value: Boolean) {
            // Receives loadingSelector's value. Equal consecutive values are dropped upstream, so
            // true, true, false gives two calls.
            view?.setConnected(value)
        }
    }

    private inner class LoggedOutCollector : FlowCollector<Boolean> {
        override suspend fun emit(value: Boolean) {
            // Only false acts. A true value, or a repeated false, does nothing.
            if (!value) {
                with(store) {
                    dispatch(ActivityAction.ActivityActionFailed("Login"))
                    dispatch(NavigationAction.UpdateNavigationStack(null))
                    dispatch(designTimeOffEpic())
                }
            }
        }
    }

    private inner class LoginResultCollector : FlowCollector<Pair<LogRecord?, Throwable?>> {
        override suspend fun emit(value: Pair<LogRecord?, Throwable?>) {
            val loginError = value.first
            val loginException = value.second
            // With neither an error nor an exception, nothing is dispatched.
            if (loginError != null || loginException != null) {
                store.dispatch(ActivityAction.ActivityActionFailed("Login"))
            } else {
                return
            }
            // A log record takes precedence, so when both are set the exception is ignored.
            if (loginError != null) {
                store.dispatch(systemCodeAction(loginError))
            } else if (loginException is SdkException) {
                // If dispatching errorAction returns null for this exception, the generic
                // login-failure code is dispatched instead.
                if (store.dispatch(errorAction(loginException)) == null) {
                    store.dispatch(systemCodeAction(ActionErrorCode.PERFORM_LOGIN_FAILURE))
                }
            } else {
                store.dispatch(systemCodeAction(ActionErrorCode.PERFORM_LOGIN_FAILURE))
            }
            // Every failure path reaches here after ActivityActionFailed and one error dispatch.
            resetLogin()
        }
    }

    private inner class UserStateCollector : FlowCollector<ClientCredentials> {
        override suspend fun emit(value: ClientCredentials) {
            // Without an encryption service the view gets an empty username and password.
            var decryptedUsername = ""
            var decryptedPassword = ""
            repository?.run {
                // Any decrypt result other than a Success holding a String, including a null
                // value, becomes an empty string.
                decryptedUsername = (decrypt(value.username.value) as? Result.Success<*>)?.value as String? ?: ""
                decryptedPassword = (decrypt(value.password.value) as? Result.Success<*>)?.value as String? ?: ""
            }
            // Only the username and password are decrypted. siteKey and thinstance pass through as
            // stored.
            view?.setCredentials(
                ClientCredentials(
                    Username(decryptedUsername),
                    Password(decryptedPassword),
                    value.siteKey,
                    value.thinstance
                )
            )
        }
    }

    /**
     * All three fields are overwritten together by UserInfoCollector, so they hold values from the
     * latest state. username holds the siteKey selector's result.
     */
    private var username: String = ""
    private var session: Thinstance? = null
    private var connected: Boolean = false

    private inner class UserInfoCollector : FlowCollector<MapState> {
        override suspend fun emit(value: MapState) {
            username = siteKeySelector(value)
            connected = hasInternetSelector(value)
            session = serverConfigSelector(value)
        }
    }

    /**
     * Cold wrapper: each collect subscribes to source afresh and routes every state through
     * ConnectedStateMapper, which adapts it to a Boolean stream.
     */
    private class ConnectedStateFlow(private val source: Flow<MapState>) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            source.collect(ConnectedStateMapper(collector))
        }
    }

    private class ConnectedStateMapper(private val collector: FlowCollector<Boolean>) : FlowCollector<MapState> {
        override suspend fun emit(value: MapState) {
            // A null selector result emits nothing, so the view keeps its last connection value.
            loadingSelector(value)?.let { collector.emit(it) }
        }
    }

    /**
     * Same wrapper pattern, built on loginInProgressSelector.
     */
    private class LoggedOutFlow(private val source: Flow<MapState>) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            source.collect(LoggedOutMapper(collector))
        }
    }

    private class LoggedOutMapper(private val collector: FlowCollector<Boolean>) : FlowCollector<MapState> {
        override suspend fun emit(value: MapState) {
            // Null is skipped, so only explicit true or false reaches LoggedOutCollector.
            loginInProgressSelector(value)?.let { collector.emit(it) }
        }
    }

    private class LoginResultFlow(private val source: Flow<MapState>) : Flow<Pair<LogRecord?, Throwable?>> {
        override suspend fun collect(collector: FlowCollector<Pair<LogRecord?, Throwable?>>) {
            source.collect(LoginResultMapper(collector))
        }
    }

    private class LoginResultMapper(private val collector: FlowCollector<Pair<LogRecord?, Throwable?>>) : FlowCollector<MapState> {
        override suspend fun emit(value: MapState) {
            // Emits the selector's pair only when the pair itself is non-null. Its two parts may
            // still both be null, which LoginResultCollector ignores.
            loginErrorSelector(value)?.let { collector.emit(it) }
        }
    }

    private class UserStateFlow(private val source: Flow<MapState>) : Flow<ClientCredentials> {
        override suspend fun collect(collector: FlowCollector<ClientCredentials>) {
            source.collect(UserStateMapper(collector))
        }
    }

    private class UserStateMapper(private val collector: FlowCollector<ClientCredentials>) : FlowCollector<MapState> {
        override suspend fun emit(value: MapState) {
            // States without a token are skipped, so the credentials on the view stay as they
            // were.
            tokenSelector(value)?.let { collector.emit(it) }
        }
    }
}
