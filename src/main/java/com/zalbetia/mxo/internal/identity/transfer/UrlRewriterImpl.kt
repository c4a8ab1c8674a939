package com.zalbetia.mxo.internal.identity.transfer

import android.net.Uri
import app.logging2.Logger2
import app.store.MapState
import app.store.StoreApi
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.identityTransferIncludeExclude
import identity.tid.tidValueSelector
import identity.transfer.transferDisabledSelector
import java.net.URI
import java.net.URL

/**
 * Adds the current tid as the `tid` query parameter to a URL that the include list matches and the
 * exclude list does not. Disabled transfer, no tid or no match return the input unchanged.
 */
internal class UrlRewriterImpl(
    private val store: StoreApi<MapState>,
    private val logger: Logger2
) : UrlRewriter {

    override fun rewriteUrl(url: URL?): URL? =
        url?.let { rewriteUri(Uri.parse(it.toString()))?.toString()?.let(::URL) }

    override fun rewriteUri(uri: Uri?): Uri? {
        if (uri == null) return null
        val state = store.state
        // The selector yields the disabled flag.
        if (transferDisabledSelector(state)) return uri
        val tid = tidValueSelector(state)?.value?.takeIf { it.isNotEmpty() } ?: return uri
        val lists = ServiceLocator.instance.identityTransferIncludeExclude ?: return uri
        val target = URI(uri.toString())
        if (lists.savedEntries.any { it.matches(target) } || lists.entries.none { it.matches(target) }) {
            return uri
        }
        val rewritten = uri.buildUpon().clearQuery().apply {
            uri.queryParameterNames.filter { it != TID_PARAMETER }.forEach { name ->
                uri.getQueryParameters(name).forEach { appendQueryParameter(name, it) }
            }
            appendQueryParameter(TID_PARAMETER, tid)
        }.build()
        logger.debug { "Identity transfer rewrote $uri" }
        return rewritten
    }

    /** An exact entry matches its host and the paths under its path; a pattern anywhere in the URL. */
    private fun UrlMatch.matches(target: URI): Boolean = when (this) {
        is UrlMatch.ExactMatch -> uri.host.equals(target.host, ignoreCase = true) &&
            (target.path ?: "").startsWith(uri.path ?: "")
        is UrlMatch.RegexMatch -> regex.containsMatchIn(target.toString())
    }

    private companion object {
        const val TID_PARAMETER = "tid"
    }
}
