/*
 * Checks that a brand interaction may be sent, then dispatches it to the store as a manual
 * InteractionSendResult built from the response's customer and brand interaction data. The steps
 * run in order: the disabled flag, the service locator, the state store, an admin-mode check on
 * that store's state, and a dispatcher looked up under the same store key. Two nested layers of
 * handlers wrap this work. The inner layer logs each failure and rethrows it only when
 * throwExceptions is true. The outer layer logs that rethrown failure again and, for an
 * MxoException, converts it to its public form before throwing.
 */
package app.interactions

import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import app.config.ModeProviders
import app.diagnostics.CoreErrorCode
import app.diagnostics.ErrorCode2
import app.interaction.exchange.InteractionSendEvent
import app.interaction.InteractionResponse
import app.logging2.Logger2
import api.mapping.toPublicException
import app.store.Dispatcher
import app.store.MapState
import app.store.Store
import app.util.MxoException
import app.util.SharedFlag
import app.util.logException

object InteractionSender {
    /**
     * Send a brand interaction through the SDK. See [InteractionResponse] for details about the object.
     *
     * @param data the [InteractionResponse] holding the brand interaction data to send.
     * @param throwExceptions if this parameter is set to true, internal exceptions are thrown
     * after being logged instead of only being logged.
     */
    @JvmStatic
    fun sendBrandInteraction(
        data: InteractionResponse?,
        throwExceptions: Boolean,
    ) {
        try {
            try {
                if (SharedFlag.flag) {
                    require(false) {
                        "MXO is in a disabled state. This may occur if this app was not loaded from the Google Play Store but was instead side loaded or critical portions of the SDK are missing."
                    }
                }
                // Without a service locator nothing can be located, so this fails at once with
                // ERROR_SERVICE_NOT_FOUND.
                val serviceLocator = ServiceLocator.getInstance()
                    ?: throw MxoException(
                        NullPointerException("ServiceLocator"),
                        CoreErrorCode.ERROR_SERVICE_NOT_FOUND,
                        "ServiceLocator",
                    )
                val store: Store<MapState>? = serviceLocator.locate(ServiceLocatorKeyState.STORE) as? Store<MapState> ?: Store.Companion
                if (store == null) {
                    val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                        ?: Logger2.Companion
                    logger.logError(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, Store::class.simpleName)
                    throw MxoException(NullPointerException("Store"), CoreErrorCode.ERROR_SERVICE_NOT_FOUND, "Store")
                }
                // adminModeChecker supplies a predicate over the current store state; while it
                // reports admin mode, the request is refused with
                // ERROR_WONT_SEND_REQUEST_IN_ADMIN_MODE.
                if (ModeProviders.adminModeChecker().invoke(store.state)) {
                    throw MxoException(systemCode = ErrorCode2.ERROR_WONT_SEND_REQUEST_IN_ADMIN_MODE)
                }
                // The dispatcher is looked up again from the locator under the STORE key, with
                // Store.Companion as the fallback.
                val dispatcher: Dispatcher = ServiceLocator.getInstance()
                    ?.locate(ServiceLocatorKeyState.STORE) as? Store<*> ?: Store.Companion
                if (data != null) {
                    val brandInteractionData = data.brandInteractionData
                    if (brandInteractionData != null) {
                        // isAutomatic = false marks the event as sent by this call rather than
                        // automatically.
                        dispatcher.dispatch(
                            InteractionSendEvent.InteractionSendResult(
                                data.customerInteractionData,
                                brandInteractionData,
                                isAutomatic = false,
                            ),
                        )
                        return
                    }
                }
                // This is reached when data or its brandInteractionData is null. The MxoException
                // wraps a NullPointerException and sets no system code.
                throw MxoException(NullPointerException("BrandInteractionData"))
            } catch (error: MxoException) {
                val logger = ServiceLocator.getInstance()
                    ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.Companion
                logger.logException(error)
                if (throwExceptions) {
                    throw error
                }
            } catch (error: Throwable) {
                val logger = ServiceLocator.getInstance()
                    ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.Companion
                logger.logThrowable(error)
                if (throwExceptions) {
                    throw error
                }
            }
        } catch (error: MxoException) {
            // failures that escape the handlers above are logged again before being passed on
            val logger = ServiceLocator.getInstance()
                ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.Companion
            // The MxoException rethrown by the inner layer is logged by its system code, cause and
            // message parameters.
            logger.logError(error.systemCode, error.cause, *error.messageParams.toTypedArray())
            if (throwExceptions) {
                throw error.toPublicException()
            }
        } catch (error: Exception) {
            val logger = ServiceLocator.getInstance()
                ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.Companion
            logger.logThrowable(error)
            // A non-Mxo Exception is rethrown unchanged. Throwables that are not Exceptions skip
            // this handler and propagate without the second log.
            if (throwExceptions) {
                throw error
            }
        }
    }
}
