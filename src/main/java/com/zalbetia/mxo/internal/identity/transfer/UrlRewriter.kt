package com.zalbetia.mxo.internal.identity.transfer

import android.net.Uri
import java.net.URL

/**
 * Rewrites an outbound URL or URI for identity transfer.
 */
interface UrlRewriter {
    fun rewriteUrl(url: URL?): URL?

    fun rewriteUri(uri: Uri?): Uri?
}
