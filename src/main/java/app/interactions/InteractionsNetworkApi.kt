/*
 * Three public entry points share one flow: check the shared disabled flag and whether the request
 * is null, then run the matching send call as a coroutine and return its result as a
 * CompletableFuture. The throwsErrors argument picks how setup errors end: when true they are
 * logged and rethrown to the caller, and when false they are logged and the caller gets a future
 * already completed with null. Errors raised inside the launched coroutine never reach these try
 * blocks; they reach the caller only through the returned future.
 */
package app.interactions

import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import app.diagnostics.ErrorCode2
import app.dispatchers.DispatcherProvider
import app.interaction.InteractionRequest
import app.interaction.InteractionResponse
import app.interaction.ResponseCodeRequest
import app.logging2.Logger2
import api.mapping.ErrorMapper
import app.util.MxoException
import app.util.SharedFlag
import util.logException
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.future.asCompletableFuture
import kotlinx.coroutines.plus

/**
 * The dispatcher lookup runs once, on the first read of scope. The DEFAULT provider is used when
 * the located object is not a DispatcherProvider, and Dispatchers.IO is used when there is no
 * locator instance or the provider's io is null.
 */
private val scopeLazy = lazy {
    val io = ServiceLocator.getInstance()?.let { serviceLocator ->
        (serviceLocator.locate(
            ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS
        ) as? DispatcherProvider ?: DispatcherProvider.DEFAULT)?.io
    } ?: Dispatchers.IO
    // With SupervisorJob, a failing child coroutine does not cancel the scope or its other
    // children.
    CoroutineScope(io) + SupervisorJob()
}

val scope: CoroutineScope by scopeLazy

fun mxoSendInteraction(throwsErrors: Boolean, interactionRequest: InteractionRequest?) : CompletableFuture<InteractionResponse?> {
    val job: CompletableFuture<InteractionResponse?>? = try {
        // require throws IllegalArgumentException, which is not an MxoException, so it is handled
        // by the Throwable catch below and rethrown only when throwsErrors is true.
        require(!SharedFlag.flag) {
            "MXO is in a disabled state. This may occur if this app was not loaded from the Google Play Store but was instead side loaded or critical portions of the SDK are missing."
        }
        // Whatever ErrorMapper returns is thrown inside the try, so the matching catch logs it and
        // then rethrows it, since throwsErrors is true here. With throwsErrors false and a null
        // request, the next branch logs the error code and returns a completed null future
        // instead.
        if (throwsErrors && interactionRequest == null) {
            throw ErrorMapper.toErrorFromState(ErrorCode2.ERROR_INTERACTION_REQUEST_IS_NULL)
        }
        if (interactionRequest == null) {
            (ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT)
                .logErrorCode(ErrorCode2.ERROR_INTERACTION_REQUEST_IS_NULL)
            CompletableFuture.completedFuture(null)
        } else {
            // If sendInteraction fails, the future completes exceptionally, and the catch blocks
            // below never see that failure.
            networkScope.async {
                sendInteraction(throwsErrors, interactionRequest)
            }.asCompletableFuture()
        }
    }
    catch (mxoException: MxoException) {
        (ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT)
            .logException(mxoException)
        // A rethrow leaves the function before the return. Otherwise null falls through to the
        // completed-null fallback.
        if (throwsErrors) throw mxoException
        null
    }
    catch (throwable: Throwable) {
        (ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT)
            .logThrowable(throwable)
        if (throwsErrors) throw throwable
        null
    }
    // job is null only when a catch block swallowed an error because throwsErrors was false.
    return job ?: CompletableFuture.completedFuture(null)
}


/**
 * Follows the same contract as mxoSendInteraction, but uses ERROR_INVALID_CODE_REQUEST for a null
 * codeRequest and runs sendInteractionResponseCode.
 */
fun mxoSendInteractionResponseCode(
    throwsErrors: Boolean,
    codeRequest: ResponseCodeRequest?
): CompletableFuture<InteractionResponse?> {
    val interactionResponse: CompletableFuture<InteractionResponse?>? = try {
        require(!SharedFlag.flag) {
            "MXO is in a disabled state. This may occur if this app was not loaded from the Google Play Store but was instead side loaded or critical portions of the SDK are missing."
        }
        if (throwsErrors && codeRequest == null) {
            throw ErrorMapper.toErrorFromState(ErrorCode2.ERROR_INVALID_CODE_REQUEST)
        }
        if (codeRequest == null) {
            (ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT)
                .logErrorCode(ErrorCode2.ERROR_INVALID_CODE_REQUEST)
            CompletableFuture.completedFuture(null)
        } else {
            networkScope.async {
                sendInteractionResponseCode(throwsErrors, codeRequest)
            }.asCompletableFuture()
        }
    }
    catch (mxoException: MxoException) {
        (ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT)
            .logException(mxoException)
        if (throwsErrors) throw mxoException
        null
    }
    catch (throwable: Throwable) {
        (ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT)
            .logThrowable(throwable)
        if (throwsErrors) throw throwable
        null
    }

    return interactionResponse ?: CompletableFuture.completedFuture(null)
}

/**
 * Follows the same contract as mxoSendInteraction, reusing ERROR_INTERACTION_REQUEST_IS_NULL, but
 * runs sendProperties.
 */
fun mxoSendProperties(throwsErrors: Boolean, interactionRequest: InteractionRequest?) : CompletableFuture<InteractionResponse?> {
    val job: CompletableFuture<InteractionResponse?>? = try {
        require(!SharedFlag.flag) {
            "MXO is in a disabled state. This may occur if this app was not loaded from the Google Play Store but was instead side loaded or critical portions of the SDK are missing."
        }
        if (throwsErrors && interactionRequest == null) {
            throw ErrorMapper.toErrorFromState(ErrorCode2.ERROR_INTERACTION_REQUEST_IS_NULL)
        }
        if (interactionRequest == null) {
            (ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT)
                .logErrorCode(ErrorCode2.ERROR_INTERACTION_REQUEST_IS_NULL)
            CompletableFuture.completedFuture(null)
        } else {
            networkScope.async {
                sendProperties(throwsErrors, interactionRequest = interactionRequest)
            }.asCompletableFuture()
        }
    }
    catch (mxoException: MxoException) {
        (ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT)
            .logException(mxoException)
        if (throwsErrors) throw mxoException
        null
    }
    catch (throwable: Throwable) {
        (ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT)
            .logThrowable(throwable)
        if (throwsErrors) throw throwable
        null
    }

    return job ?: CompletableFuture.completedFuture(null)
}
