/*
 * Declares the deep-link entry point; callers that omit automatic pass true.
 */
package com.zalbetia.mxo.internal.identity.transfer

import android.net.Uri

interface DeepLinkHandler {
    fun handleDeepLink(uri: Uri, automatic: Boolean = true)
}
