package com.zalbetia.mxo.internal.identity.transfer

import android.content.Intent
import android.net.Uri

/**
 * Passes the http(s) URL of an outbound VIEW Intent through the URL call handler (which sends the
 * click and applies the identity transfer) and returns a copy of the Intent with the URL it gives.
 * Other Intents come back as they are.
 */
internal class OutboundIntentCallHandler(
    private val urlCallHandler: UrlTransformer
) : IdentityTransferIntentHandler {

    override fun handleIntent(intent: Intent?): Intent? {
        val data = intent?.data ?: return intent
        if (intent.action != Intent.ACTION_VIEW || data.scheme?.lowercase() !in setOf("http", "https")) {
            return intent
        }
        val url = urlCallHandler.transformUrl(data.toString()) ?: return intent
        return Intent(intent).setDataAndType(Uri.parse(url), intent.type)
    }
}
