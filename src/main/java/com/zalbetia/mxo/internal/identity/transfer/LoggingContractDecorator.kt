/*
 * Wraps a contract in LoggingTransferContract so that the intents it creates pass through the
 * intent handler. When SharedFlag is set, or building the wrapper throws, the error goes to the
 * common logger and the original contract is returned unwrapped. Callers therefore always get a
 * working contract back.
 */
package com.zalbetia.mxo.internal.identity.transfer

import androidx.activity.result.contract.ActivityResultContract
import app.logging2.Logger2
import app.util.MxoException
import app.util.SharedFlag
import app.util.logException
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon

internal class LoggingContractDecorator(
    private val logger: Logger2,
    private val identityTransferIntentCallHandler: IdentityTransferIntentHandler
) : ContractDecorator {
    override fun decorate(original: ActivityResultContract<Any?, Any?>): ActivityResultContract<Any?, Any?> {
        // Null here marks failure and triggers the fallback to original on return.
        var contract: LoggingTransferContract? = null
        try {
            require(!SharedFlag.flag) {
                "MXO is in a disabled state. This may occur if this app was not loaded from the Google Play Store but was instead side loaded or critical portions of the SDK are missing."
            }
            contract = LoggingTransferContract(original, identityTransferIntentCallHandler, logger)
        } catch (exception: MxoException) {
            // If the locator or its logger is missing, the Logger2 object logs instead.
            val commonLogger = (ServiceLocator.getInstance()
                ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2) ?: Logger2
            commonLogger.logException(exception)
        } catch (throwable: Throwable) {
            val commonLogger = (ServiceLocator.getInstance()
                ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2) ?: Logger2
            commonLogger.error(throwable)
        }
        // Returns the wrapper on success and the untouched original after any caught failure.
        return contract ?: original
    }
}
