/*
 * Delegates intent creation and result parsing to another contract and passes each created intent
 * to the intent handler, which may replace it. createIntent logs begin, modified or error, and
 * finish events around that step. parseResult passes straight through unchanged.
 */
package com.zalbetia.mxo.internal.identity.transfer

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import app.diagnostics.ActivityResultIntentLog
import app.logging2.Logger2

internal class LoggingTransferContract(
    private val decorated: ActivityResultContract<Any?, Any?>,
    private val identityTransferIntentCallHandler: IdentityTransferIntentHandler,
    private val logger: Logger2
) : ActivityResultContract<Any?, Any?>() {
    override fun createIntent(context: Context, input: Any?): Intent {
        // Exceptions from the decorated contract are not caught and reach the caller before any
        // logging.
        val intent = decorated.createIntent(context, input)

        logger.log(ActivityResultIntentLog.BEGIN_CREATE_INTENT_ACTIVITY_RESULT_CONTRACT, null, intent)

        return try {
            // A null from the handler keeps the original intent. The modified log then shows the
            // same intent twice.
            val newIntent = identityTransferIntentCallHandler.handleIntent(intent) ?: intent
            logger.log(ActivityResultIntentLog.MODIFIED_INTENT_FOR_CREATE_INTENT_ACTIVITY_RESULT_CONTRACT, null, intent, newIntent)
            newIntent
        } catch (throwable: Throwable) {
            logger.log(ActivityResultIntentLog.ERROR_CREATE_INTENT_ACTIVITY_RESULT_CONTRACT, throwable, intent)
            // If the handler throws, the original intent is still launched, so the launch is never
            // blocked by the handler.
            intent
        } finally {
            // The finally block runs after success and after failure, so every begin log has a
            // matching finish log; it records the original intent.
            logger.log(ActivityResultIntentLog.FINISH_CREATE_INTENT_ACTIVITY_RESULT_CONTRACT, null, intent)
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Any? {
        return decorated.parseResult(resultCode, intent)
    }
}
