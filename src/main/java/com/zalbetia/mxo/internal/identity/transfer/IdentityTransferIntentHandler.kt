package com.zalbetia.mxo.internal.identity.transfer

import android.content.Intent

/**
 * Rewrites an outbound Intent for identity transfer; the aspects and LoggingTransferContract
 * start the Intent it returns (null keeps the original).
 */
interface IdentityTransferIntentHandler {
    fun handleIntent(intent: Intent?): Intent?
}
