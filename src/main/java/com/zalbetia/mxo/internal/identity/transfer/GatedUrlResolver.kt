/*
 * Wraps another UrlRewriter and bypasses it while eitherSavedSelector reports true for the store
 * state, handing back the input unchanged. Otherwise the delegate's result is returned. If
 * rewriting throws an Exception, the error is logged and the original URL or URI comes back, so
 * callers still get a usable value.
 */
package com.zalbetia.mxo.internal.identity.transfer

import android.net.Uri
import app.diagnostics.UrlLogEvent
import app.logging2.Logger2
import optout.eitherSavedSelector
import app.store.MapState
import app.store.Store
import java.net.URL

internal class GatedUrlResolver(
    private val delegate: UrlRewriter?,
    private val store: Store<MapState>,
    private val logger: Logger2
) : UrlRewriter {

    /**
     * The store is re-read on each call, so a change in saved state takes effect on the next
     * rewrite.
     */
    private val isBlocked: Boolean
        get() = eitherSavedSelector(store.state)

    override fun rewriteUrl(url: URL?): URL? {
        return try {
            if (isBlocked) {
                url
            } else {
                delegate?.rewriteUrl(url)
            }
        } catch (e: Exception) {
            logger.log(UrlLogEvent.ERROR_GET_URL_OR_URI, e)
            url
        }
    }

    override fun rewriteUri(uri: Uri?): Uri? {
        return try {
            if (isBlocked) {
                uri
            } else {
                delegate?.rewriteUri(uri)
            }
        } catch (e: Exception) {
            logger.log(UrlLogEvent.ERROR_GET_URL_OR_URI, e)
            uri
        }
    }
}
