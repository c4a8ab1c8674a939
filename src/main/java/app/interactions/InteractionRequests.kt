/*
 * Starts interaction, response-code and property requests on a coroutine scope and hands callers a
 * CompletableFuture for each result. The three public methods share one shape: stop when the
 * shared disabled flag is set, reject a null request, launch the network call with async, and
 * bridge the resulting Deferred into a future through toCompletableFuture. Failures raised before
 * launch are logged, then rethrown or turned into a future already completed with null, depending
 * on the caller's flag. Failures inside the coroutine never reach those handlers and surface only
 * as an exceptionally completed future.
 */
package app.interactions

import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import app.diagnostics.ErrorCode2
import app.interaction.InteractionRequest
import app.interaction.InteractionResponse
import app.interaction.ResponseCodeRequest
import java9.util.concurrent.CompletableFuture
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import app.logging2.Logger2
import api.mapping.ErrorMapper
import app.util.MxoException
import app.util.SharedFlag
import util.logException
import java.util.concurrent.ExecutionException

object InteractionRequests {
    @JvmStatic
    @Throws(ExecutionException::class)
    fun sendInteraction(
        rethrowExceptions: Boolean,
        data: InteractionRequest?,
    ): CompletableFuture<InteractionResponse?> {
        return try {
            if (SharedFlag.getFlag()) {
                // require(false) always throws an IllegalArgumentException carrying the
                // disabled-state message. That is not an MxoException, so the Throwable handler
                // logs it and either rethrows it or returns a null-completed future.
                require(false) {
                    "MXO is in a disabled state. This may occur if this app was not loaded from the Google Play Store but was instead side loaded or critical portions of the SDK are missing."
                }
            }
            // A null request is an error only when rethrowExceptions is true; the handlers below
            // log the mapped error and rethrow it.
            if (rethrowExceptions && null == data) {
                throw ErrorMapper.toError(ErrorCode2.ERROR_INTERACTION_REQUEST_IS_NULL)
            }
            if (data != null) {
                // The call runs asynchronously in the declarations' scope. Any exception it throws
                // is delivered through the returned future, not through the catch blocks here.
                val future =
                    InteractionsNetworkApiDeclarations.scope().async {
                        InteractionsNetworkApiDeclarations.sendInteraction(rethrowExceptions, data)
                    }
                toCompletableFuture(future)
            } else {
                // With rethrowExceptions false, a null request is only logged and yields a future
                // already completed with null.
                val logger = ServiceLocator.getInstance()
                    ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.Companion
                logger.logError(ErrorCode2.ERROR_INTERACTION_REQUEST_IS_NULL)
                java9.util.concurrent.CompletableFuture.completedFuture<InteractionResponse?>(null)
            }
        } catch (error: MxoException) {
            val logger = ServiceLocator.getInstance()
                ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.Companion
            logger.logException(error)
            // When the flag is false, callers get a null-completed future in place of the
            // exception, so a null result can mean failure.
            if (rethrowExceptions) {
                throw error
            }
            completedNull()
        } catch (error: Throwable) {
            val logger = ServiceLocator.getInstance()
                ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.Companion
            logger.logThrowable(error)
            if (rethrowExceptions) {
                throw error
            }
            completedNull()
        }
    }

    @JvmStatic
    @Throws(ExecutionException::class)
    fun sendResponseCode(
        rethrowExceptions: Boolean,
        request: ResponseCodeRequest?,
    ): CompletableFuture<InteractionResponse?> {
        return try {
            if (SharedFlag.getFlag()) {
                require(false) {
                    "MXO is in a disabled state. This may occur if this app was not loaded from the Google Play Store but was instead side loaded or critical portions of the SDK are missing."
                }
            }
            // Same validation as sendInteraction, but a null request maps to
            // ERROR_INVALID_CODE_REQUEST.
            if (rethrowExceptions && null == request) {
                throw ErrorMapper.toError(ErrorCode2.ERROR_INVALID_CODE_REQUEST)
            }

            if (request != null) {
                val future =
                    InteractionsNetworkApiDeclarations.scope().async {
                        InteractionsNetworkApiDeclarations.sendResponseCode(rethrowExceptions, request)
                    }
                toCompletableFuture(future)
            } else {
                val logger = ServiceLocator.getInstance()
                    ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.Companion
                logger.logError(ErrorCode2.ERROR_INVALID_CODE_REQUEST)
                (
                    CompletableFuture.completedFuture(
                        null,
                    )
                )
            }
        } catch (error: MxoException) {
            val logger = ServiceLocator.getInstance()
                ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.Companion
            logger.logException(error)
            if (rethrowExceptions) {
                throw error
            }
            completedNull()
        } catch (error: Throwable) {
            val logger = ServiceLocator.getInstance()
                ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.Companion
            logger.logThrowable(error)
            if (rethrowExceptions) {
                throw error
            }
            completedNull()
        }
    }

    @JvmStatic
    @Throws(ExecutionException::class)
    fun sendProperties(
        rethrowExceptions: Boolean,
        data: InteractionRequest?,
    ): CompletableFuture<InteractionResponse?> {
        return try {
            if (SharedFlag.getFlag()) {
                require(false) {
                    "MXO is in a disabled state. This may occur if this app was not loaded from the Google Play Store but was instead side loaded or critical portions of the SDK are missing."
                }
            }
            if (rethrowExceptions && null == data) {
                throw ErrorMapper.toError(ErrorCode2.ERROR_INTERACTION_REQUEST_IS_NULL)
            }
            if (data != null) {
                val future =
                    InteractionsNetworkApiDeclarations.scope().async {
                        InteractionsNetworkApiDeclarations.sendProperties(rethrowExceptions, data)
                    }
                toCompletableFuture(future)
            } else {
                // Unlike the other two senders, a null request with rethrowExceptions false
                // returns null without logging an error.
                CompletableFuture.completedFuture<InteractionResponse?>(null)
            }
        } catch (error: MxoException) {
            val logger = ServiceLocator.getInstance()
                ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.Companion
            logger.logException(error)
            if (rethrowExceptions) {
                throw error
            }
            completedNull()
        } catch (error: Throwable) {
            val logger = ServiceLocator.getInstance()
                ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.Companion
            logger.logThrowable(error)
            if (rethrowExceptions) {
                throw error
            }
            completedNull()
        }
    }

    /**
     * Builds a new future that is already complete with a null response, used as the non-throwing
     * failure result.
     */
    private fun completedNull(): CompletableFuture<InteractionResponse?> {
        return CompletableFuture.completedFuture<InteractionResponse?>(null)
    }

    // Cancels the coroutine job once the future completes, e.g. when it is cancelled from outside
    private fun bindCancellation(
        job: Job,
        future: CompletableFuture<*>,
    ) {
        // Runs on every completion of the future, including normal completion by
        // toCompletableFuture. By then the job has finished, so cancel has no effect. The mapping
        // matters only when outside code cancels or fails the future while the coroutine is still
        // running.
        future.whenComplete { _, ex ->
            val cancellation =
                when {
                    ex == null -> null
                    // A future cancelled with cancel() completes with a CancellationException,
                    // which is passed to the job unchanged; any other failure is wrapped so the
                    // job still sees a cancellation.
                    ex is CancellationException -> ex
                    else -> CancellationException("CompletableFuture was completed exceptionally", ex)
                }

            // turn future cancellation into coroutine cancellation
            job.cancel(cancellation)
        }
    }

    // Completes the returned future with the result or the failure of the deferred
    private fun <T> toCompletableFuture(job: Deferred<T>): CompletableFuture<T?> {
        val future = CompletableFuture<T?>()
        // Cancellation is bound before the completion handler is registered. Early cancellation of
        // the future therefore reaches the job even if the job has not yet finished.
        bindCancellation(job, future)
        job.invokeOnCompletion { cause ->
            try {
                // getCompleted returns the value of a successful deferred and rethrows its failure
                // or cancellation otherwise. For example, a call that fails with an IOException
                // makes getCompleted throw that IOException, and the future completes
                // exceptionally with it.
                future.complete(job.getCompleted())
            } catch (th: Throwable) {
                future.completeExceptionally(th)
            }
        }
        return future
    }
}
