/*
 * Builds a request configurator whose failure handler reacts to the 401, 403 and session-expired
 * response codes by dispatching an error thunk to the store, unless an automatic login could still
 * recover. The loading flag and token are read from store state once, when the request is
 * configured, and the failure handler uses those captured values. Failures on the token endpoint
 * itself are ignored.
 */
package app.auth

import app.dispatchers.DispatcherProvider
import app.store.MapState
import app.store.Store
import http.HttpResponseCode
import http.RequestConfigurator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun authorizationAutoLoginFailedInterceptor(store: Store<MapState>, coroutineDispatchers: DispatcherProvider): RequestConfigurator =
    object : RequestConfigurator {

        private val scope = CoroutineScope(coroutineDispatchers.main)

        override fun configure(api: RequestConfigurator.RequestBuilderScope) {
            api.cancel()

            // Both values are snapshots taken at configure time, so a later change to store state
            // is not seen by the onFailure block.
            val isLoading = loadingSelector(store.state)
            val credentials = tokenSelector(store.state)

            api.onFailure {
                if (
                    statusCode == HttpResponseCode.CODE_401_UNAUTHORIZED.value ||
                    statusCode == HttpResponseCode.CODE_403_FORBIDDEN.value ||
                    statusCode == HttpResponseCode.CODE_405_SESSION_EXPIRED.value
                ) {

                    val path = api.build().url.path
                    // Do not create infinity request loop.
                    if (path.contains("one/oauth2token")) {
                        return@onFailure
                    }
                    // Handle error if we can't login automatically.
                    if (!isLoading || credentials == null) {
                        // Runs on a scope built once per configurator from the main dispatcher;
                        // the launch is not awaited, so onFailure returns before the thunk is
                        // dispatched.
                        scope.launch {
                            store.dispatch(
                                errorThunk(this@onFailure.statusCode)
                            )
                        }
                    }
                }
            }
        }
    }
