/*
 * Validates an outbound link on the caller's thread, then builds and sends a click interaction in
 * a coroutine launched on MxoSdk.sending. sendOutboundUrl only checks that the URL is non-empty,
 * converts it to a URI and hands it to sendOutboundLink. sendOutboundLink then checks the disabled
 * flag, the scheme and admin mode against the store's state before it launches. Failures before
 * the launch are logged, and rethrown when shouldThrow is true. Failures inside the coroutine are
 * only logged, since the caller has already returned.
 */
package app.interactions

import app.config.ModeProviders
import app.diagnostics.ErrorCode2
import app.interaction.Interaction
import app.interaction.InteractionRequest
import app.interaction.InteractionRequest.InteractionRequestBuilder
import app.logging2.Logger2
import app.store.MapState
import app.store.Store
import app.util.MxoException
import app.util.SharedFlag
import app.util.logException
import com.zalbetia.mxo.internal.identity.transfer.IdentityTransferUtils
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon.COMMON_LOGGER
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import java.net.URI
import java.net.URL
import kotlin.text.RegexOption.IGNORE_CASE
import kotlinx.coroutines.launch

/**
 * Sends a 'mxo-click' interaction to the MXO platform for a URI outbound link. The properties of
 * the interaction are taken from the URI. Nothing is sent while the SDK is in admin mode.
 *
 * @param outboundUri link to send. The URI must use either the 'http' or 'https' scheme.
 * @param shouldThrow whether to throw any exception(s).
 */
fun sendOutboundLink(
    outboundUri: URI?, shouldThrow: Boolean
) {
    try {
        if (SharedFlag.flag) {
            throw IllegalArgumentException("MXO is in a disabled state. This may occur if this app was not loaded from the Google Play Store but was instead side loaded or critical portions of the SDK are missing.")
        }
        // The scheme must match the whole pattern, ignoring case: 'HTTPS' passes and 'ftp' fails.
        // A relative URI has a null scheme, so null == true is false and it is rejected.
        var uri: URI?

        if (outboundUri != null && outboundUri.toString()
                .isNotEmpty() && outboundUri.scheme?.matches(Regex("http(s)?", IGNORE_CASE)) == true
        ) {
            uri = outboundUri
        } else {
            throw MxoException(systemCode = ErrorCode2.SEND_OUTBOUND_INVALID_URI)
        }

        val store: Store<MapState> =
            ServiceLocator.instance?.locate(ServiceLocatorKeyState.STORE) as? Store<MapState> ?: Store.DEFAULT
        // Admin mode is read from the store's current state once, before launching, so nothing is
        // queued while in admin mode.
        if (ModeProviders.adminModeChecker().invoke(store.state)) {
            throw MxoException(systemCode = ErrorCode2.ERROR_WONT_SEND_REQUEST_IN_ADMIN_MODE)
        }

        val properties: Map<String, String>? =
            IdentityTransferUtils.toProperties(uri)

        // A null result from toProperties still sends the click, just with no properties.
        val propertyMap: Map<String, String> = properties ?: emptyMap()

        MxoSdk.sending.launch {
            try {
                // The flag is read again here because this block can run after sendOutboundLink
                // has returned.
                if (SharedFlag.flag) {
                    throw IllegalArgumentException("MXO is in a disabled state. This may occur if this app was not loaded from the Google Play Store but was instead side loaded or critical portions of the SDK are missing.")
                }

                val builder: InteractionRequestBuilder = InteractionRequestBuilder().apply {
                    // The interaction path is fixed; only the properties vary per link.
                    withInteraction(Interaction(URI("/mxo-click")))
                    withProperties(propertyMap)
                }

                val request: InteractionRequest = builder.build()

                mxoSendInteraction(false, request)

            } catch (e: MxoException) {
                // Errors here are logged but never rethrown, whatever shouldThrow was, because no
                // caller waits on this coroutine.
                val logger = ServiceLocator.instance?.locate(COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT
                logger.logException(e)

            } catch (t: Throwable) {
                val logger = ServiceLocator.instance?.locate(COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT
                logger.error(t)
            }
        }

    } catch (e: MxoException) {
        val logger = ServiceLocator.instance?.locate(COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT
        logger.logException(e)
        if (shouldThrow) {
            throw e
        }

    } catch (t: Throwable) {
        val logger = ServiceLocator.instance?.locate(COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT
        logger.error(t)
        if (shouldThrow) {
            throw t
        }
    }
}

/**
 * Sends a URL outbound link, see [sendOutboundLink].
 *
 * @param url link to send. The URL must use either the 'http' or 'https' scheme.
 * @param shouldThrow whether to throw any exception(s).
 */
fun sendOutboundUrl(
    url: URL?, shouldThrow: Boolean
) {
    try {
        if (SharedFlag.flag) {
            throw IllegalArgumentException("MXO is in a disabled state. This may occur if this app was not loaded from the Google Play Store but was instead side loaded or critical portions of the SDK are missing.")
        }

        // The ?. chain yields null for a null url, and null != false is true, so both a null and
        // an empty url are rejected here.
        if (url?.toString()?.isEmpty() != false) {
            throw MxoException(systemCode = ErrorCode2.SEND_OUTBOUND_INVALID_URL)
        }

        // toURI can throw URISyntaxException, which falls to the Throwable branch below; the
        // scheme and admin checks happen inside sendOutboundLink.
        sendOutboundLink(url?.toURI(), shouldThrow)

    } catch (e: MxoException) {
        val logger = ServiceLocator.instance?.locate(COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT
        logger.logException(e)
        if (shouldThrow) {
            throw e
        }

    } catch (t: Throwable) {
        val logger = ServiceLocator.instance?.locate(COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT
        logger.error(t)
        if (shouldThrow) {
            throw t
        }
    }
}
