/*
 * Sends interaction requests to the exchange registered in the ServiceLocator and turns the result
 * into an InteractionResponse. Each public function first checks the SharedFlag disabled flag,
 * then runs the admin-mode check on the store state. Only after both checks pass does it look up
 * the exchange and convert the request. The response-code variant builds a one-property
 * InteractionRequest and delegates to mxoSendProperties, so that function repeats its checks.
 * Failures pass through nested catch layers that log them and, depending on throwOnError, rethrow
 * or return null.
 */
package app.interactions

import api.mapping.toDetailedState
import api.mapping.toPublicException
import api.mapping.toRequestResult
import api.mapping.toRequestState
import app.config.ModeProviders
import app.diagnostics.CoreErrorCode
import app.diagnostics.ErrorCode2
import app.interaction.InteractionRequest
import app.interaction.InteractionResponse
import app.interaction.ResponseCodeRequest
import app.interaction.exchange.InteractionExchange
import app.logging2.Logger2
import app.store.MapState
import app.store.Store
import app.util.MxoException
import app.util.SharedFlag
import app.util.logException
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState

private const val DISABLED_MESSAGE =
    "MXO is in a disabled state. This may occur if this app was not loaded from the Google Play Store but was instead side loaded or critical portions of the SDK are missing."

/**
 * Sends an interaction through the interaction exchange.
 * @param throwOnError if true, errors are rethrown. Otherwise, a null [InteractionResponse] is returned.
 * @param request used for making the request.
 * @return a nullable [InteractionResponse].
 */
suspend fun mxoSendInteraction(throwOnError: Boolean, request: InteractionRequest): InteractionResponse? =
    try {
        // The inner layer logs and rethrows only when throwOnError is true; with false it returns
        // null and the outer layer is never reached.
        try {
            // require throws IllegalArgumentException, not MxoException, so a disabled state takes
            // the Throwable branches and is never passed to toPublicException.
            require(!SharedFlag.flag) { DISABLED_MESSAGE }

            val serviceLocator = serviceLocatorOrFail()
            val state = serviceLocator.storeOrFail().state
            // A true admin-mode result stops the send before the exchange is looked up.
            if (ModeProviders.adminModeChecker().invoke(state)) {
                throw MxoException(systemCode = ErrorCode2.ERROR_WONT_SEND_REQUEST_IN_ADMIN_MODE)
            }

            // A missing exchange is logged inside exchangeOrFail and logged again by the catch
            // below.
            val exchange = serviceLocator.exchangeOrFail()
            // The store state is read again here instead of reusing state, so the request is built
            // from whatever the store holds at this moment.
            val data = request.toRequestState(serviceLocator.storeOrFail().state)
            val result = exchange.execute(data)
            toRequestResult(data, result)
        } catch (e: MxoException) {
            currentLogger().logException(e)

            if (throwOnError) {
                throw e
            } else {
                null
            }
        } catch (e: Throwable) {
            currentLogger().logThrowable(e)

            if (throwOnError) {
                throw e
            } else {
                null
            }
        }
    } catch (e: MxoException) {
        // An MxoException rethrown by the inner layer was already logged there, so here it is
        // logged a second time with its system code and message parameters.
        currentLogger().log(e.systemCode, e.cause, *e.messageParams.toTypedArray())

        if (throwOnError) {
            // Any failure that began as an MxoException reaches the caller as the converted public
            // exception.
            throw e.toPublicException()
        } else {
            null
        }
    } catch (e: Exception) {
        // Only Exception subclasses are caught here, so an Error rethrown by the inner layer
        // leaves the function.
        currentLogger().logThrowable(e)

        if (throwOnError) {
            throw e
        } else {
            null
        }
    }

/**
 * Convenience method for sending a response code as a property through [mxoSendProperties].
 * @param throwOnError if true, errors are rethrown. Otherwise, a null [InteractionResponse] is returned.
 * @param responseCodeRequest used for making the request.
 * @return a nullable [InteractionResponse].
 */
suspend fun mxoSendInteractionResponseCode(throwOnError: Boolean, responseCodeRequest: ResponseCodeRequest): InteractionResponse? =
    try {
        try {
            require(!SharedFlag.flag) { DISABLED_MESSAGE }

            val serviceLocator = serviceLocatorOrFail()
            val state = serviceLocator.storeOrFail().state
            if (ModeProviders.adminModeChecker().invoke(state)) {
                throw MxoException(systemCode = ErrorCode2.ERROR_WONT_SEND_REQUEST_IN_ADMIN_MODE)
            }

            // Trimming makes a whitespace-only code such as "  " count as empty.
            if (responseCodeRequest.responseCode.code.trim().isEmpty()) {
                throw MxoException(systemCode = ErrorCode2.ERROR_RESPONSE_CODE_PATH_IS_NULL)
            }

            // With throwOnError true, an exception from mxoSendProperties is logged and rethrown
            // by this layer, the middle layer and the outer layer.
            try {
                require(!SharedFlag.flag) { DISABLED_MESSAGE }

                // Construct InteractionRequest from given Response Code
                val interactionRequest = InteractionRequest.InteractionRequestBuilder()
                    .apply { interaction = responseCodeRequest.interaction }
                    .apply {
                        // The code becomes the only property, so a code "accepted" gives the map
                        // {"_RESP_CODE_": "accepted"}.
                        properties = mapOf("_RESP_CODE_" to responseCodeRequest.responseCode.code)
                    }
                    .build()

                // With throwOnError false, mxoSendProperties handles its own failures and returns
                // null, which is returned unchanged.
                mxoSendProperties(throwOnError, interactionRequest)
            } catch (e: MxoException) {
                currentLogger().logException(e)

                if (throwOnError) {
                    throw e
                } else {
                    null
                }
            } catch (e: Throwable) {
                currentLogger().logThrowable(e)

                if (throwOnError) {
                    throw e
                } else {
                    null
                }
            }
        } catch (e: MxoException) {
            currentLogger().logException(e)

            if (throwOnError) {
                throw e
            } else {
                null
            }
        } catch (e: Throwable) {
            currentLogger().logThrowable(e)

            if (throwOnError) {
                throw e
            } else {
                null
            }
        }
    } catch (e: MxoException) {
        currentLogger().log(e.systemCode, e.cause, *e.messageParams.toTypedArray())

        if (throwOnError) {
            throw e.toPublicException()
        } else {
            null
        }
    } catch (e: Exception) {
        currentLogger().logThrowable(e)

        if (throwOnError) {
            throw e
        } else {
            null
        }
    }

/**
 * Sends the properties of [request] through the interaction exchange.
 * @param throwOnError if true, errors are rethrown. Otherwise, a null [InteractionResponse] is returned.
 * @param request used for making the request.
 * @return a nullable [InteractionResponse].
 */
suspend fun mxoSendProperties(throwOnError: Boolean, request: InteractionRequest): InteractionResponse? =
    try {
        try {
            require(!SharedFlag.flag) { DISABLED_MESSAGE }

            val serviceLocator = serviceLocatorOrFail()
            val adminState = serviceLocator.storeOrFail().state
            if (ModeProviders.adminModeChecker().invoke(adminState)) {
                throw MxoException(systemCode = ErrorCode2.ERROR_WONT_SEND_REQUEST_IN_ADMIN_MODE)
            }

            // The admin check used adminState, and the state for the request is fetched again
            // through storeOrFail.
            val state = serviceLocator.storeOrFail().state
            val exchange = serviceLocator.exchangeOrFail()
            // Unlike mxoSendInteraction, this path converts the request with toDetailedState.
            val data = request.toDetailedState(state)
            val result = exchange.execute(data)
            toRequestResult(data, result)
        } catch (e: MxoException) {
            currentLogger().logException(e)

            if (throwOnError) {
                throw e
            } else {
                null
            }
        } catch (e: Throwable) {
            currentLogger().logThrowable(e)

            if (throwOnError) {
                throw e
            } else {
                null
            }
        }
    } catch (e: MxoException) {
        currentLogger().log(e.systemCode, e.cause, *e.messageParams.toTypedArray())

        if (throwOnError) {
            throw e.toPublicException()
        } else {
            null
        }
    } catch (e: Exception) {
        currentLogger().logThrowable(e)

        if (throwOnError) {
            throw e
        } else {
            null
        }
    }

/**
 * Falls back to Logger2.DEFAULT when there is no ServiceLocator instance or no logger is
 * registered. Logging in the catch blocks therefore still works when serviceLocatorOrFail was the
 * step that failed.
 */
private fun currentLogger(): Logger2 = ServiceLocator.instance?.commonLogger() ?: Logger2.DEFAULT

/**
 * The NullPointerException is only the wrapped cause; callers get the MxoException, or its public
 * form when rethrown.
 */
private fun serviceLocatorOrFail(): ServiceLocator =
    ServiceLocator.instance ?: throw MxoException(
        NullPointerException("ServiceLocator"),
        CoreErrorCode.ERROR_SERVICE_NOT_FOUND,
        "ServiceLocator"
    )

/**
 * as? yields null for a missing entry or an entry of another type, and either case gives the
 * default logger.
 */
private fun ServiceLocator.commonLogger(): Logger2 =
    (this.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2) ?: Logger2.DEFAULT

private fun ServiceLocator.storeOrFail(): Store<MapState> {
    // Because of type erasure, as? checks only that the entry is a Store, not its MapState
    // argument. A missing or non-Store entry falls back to Store.DEFAULT.
    val store = this.locate(ServiceLocatorKeyState.STORE) as? Store<MapState> ?: Store.DEFAULT
    // This branch runs only when Store.DEFAULT is null as well.
    return store ?: run {
        commonLogger().log(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, Store::class.simpleName)
        throw MxoException(NullPointerException("Store"), CoreErrorCode.ERROR_SERVICE_NOT_FOUND, "Store")
    }
}

private fun ServiceLocator.exchangeOrFail(): InteractionExchange =
    (this.locate(ServiceLocatorKeyRuntime.RUNTIME_INTERACTION_EXCHANGE) as? InteractionExchange) ?: run {
        // The missing exchange is logged by class name before the throw, so the caller's catch
        // blocks log it again.
        commonLogger().log(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, InteractionExchange::class.simpleName)
        throw MxoException(
            NullPointerException("InteractionExchange"),
            CoreErrorCode.ERROR_SERVICE_NOT_FOUND,
            "InteractionExchange"
        )
    }
