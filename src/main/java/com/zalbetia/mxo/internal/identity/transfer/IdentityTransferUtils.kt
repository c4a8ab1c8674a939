package com.zalbetia.mxo.internal.identity.transfer

import android.net.Uri
import app.runtime.toPropertiesSafe
import app.util.getQueryParameters
import com.zalbetia.mxo.internal.runtime.Properties
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyIdentity
import java.net.URI

/**
 * The outbound-link helpers: the link's query parameters as interaction properties, and the link
 * rewritten by the registered identity transfer URI generator.
 */
object IdentityTransferUtils {

    @JvmStatic
    fun toProperties(uri: URI): Properties = Uri.parse(uri.toString()).getQueryParameters().toPropertiesSafe()

    /** Null when no URI generator is registered. */
    @JvmStatic
    fun applyTransferUri(uri: Uri): Uri? =
        (ServiceLocator.instance?.locate(ServiceLocatorKeyIdentity.IDENTITY_TRANSFER_URI_GENERATOR) as? UrlRewriter)
            ?.rewriteUri(uri)
}
