package app.interactions

import android.net.Uri
import app.logging2.Logger2
import app.store.MapState
import app.store.Store
import app.util.MxoException
import app.util.SharedFlag
import app.util.logException
import com.zalbetia.mxo.internal.identity.transfer.DeepLinkHandler
import com.zalbetia.mxo.internal.identity.transfer.IdentityTransferRegistry
import com.zalbetia.mxo.internal.identity.transfer.UrlMatch
import com.zalbetia.mxo.internal.identity.transfer.UrlRewriter
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyIdentity
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import identity.config.IdentityTransferConfig
import identity.config.TransferMatcher
import identity.config.buildIdentityTransferConfig
import identity.transfer.IdentityTransferAction
import identity.transfer.transferDisabledSelector
import java.net.URI
import java.net.URL

/**
 * Converts a URL to an identity transfer URL using the registered URI generator.
 *
 * @param url The URL you want to convert.
 * @param throwOnError Whether or not an [MxoException] should be thrown if an error occurs during processing. If
 * this is true and the exception isn't caught by the caller, then the application may fail.
 *
 * @return The generated URL if no errors were found, null otherwise.
 */
@Throws(MxoException::class)
fun generateTransferUrl(url: URL, throwOnError: Boolean = false): URL? = try {
    // require throws IllegalArgumentException, not MxoException, so a disabled SDK goes to the
    // Throwable branch. It is logged with log(t) and rethrown only when throwOnError is true.
    require(!SharedFlag.flag) {
        "MXO is in a disabled state. This may occur if this app was not loaded from the Google Play Store but was instead side loaded or critical portions of the SDK are missing."
    }
    (ServiceLocator.instance?.locate(ServiceLocatorKeyIdentity.IDENTITY_TRANSFER_URI_GENERATOR) as? UrlRewriter)?.rewriteUrl(url)
} catch (ex: MxoException) {
    (ServiceLocator.instance?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.FALLBACK).logException(ex)
    if (throwOnError) {
        throw ex
    } else {
        // Returning null here looks the same to callers as having no locator or no registered
        // UrlRewriter.
        null
    }
} catch (t: Throwable) {
    (ServiceLocator.instance?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.FALLBACK).log(t)
    if (throwOnError) {
        throw t
    } else {
        null
    }
}

/**
 * Create an [IdentityTransferConfig] from the current SDK configuration.
 *
 * @return A representation of the current SDK configuration as an [IdentityTransferConfig] or
 * null if an error has occurred.
 *
 * @see buildIdentityTransferConfig
 * @see applyTransferConfiguration
 */
@Throws(MxoException::class)
fun buildTransferConfiguration(): IdentityTransferConfig? = try {
    require(!SharedFlag.flag) {
        "MXO is in a disabled state. This may occur if this app was not loaded from the Google Play Store but was instead side loaded or critical portions of the SDK are missing."
    }
    // With no ServiceLocator instance this yields null. With a locator but no registered store,
    // Store.FALLBACK's state is used.
    ServiceLocator.instance?.let { it.locate(ServiceLocatorKeyState.STORE) as? Store<MapState> ?: Store.FALLBACK }?.state?.let { state ->
        buildIdentityTransferConfig {
            transferEnabled = transferDisabledSelector(state)
            // A missing registry gives an empty set, not null. Building a set collapses entries
            // that are equal.
            savedEntries = (ServiceLocator.instance?.locate(ServiceLocatorKeyIdentity.IDENTITY_TRANSFER_INCLUDE_EXCLUDE) as? IdentityTransferRegistry)?.savedEntries.orEmpty().map {
                when (it) {
                    is UrlMatch.ExactMatch -> TransferMatcher.UriTransferMatcher(it.uri)
                    is UrlMatch.RegexMatch -> TransferMatcher.RegexTransferMatcher(it.regex)
                }
            }.toMutableSet()
            // This is mapped the same way as savedEntries, with one ExactMatch or RegexMatch per
            // matcher. Keep the two mappings in step with the reverse mapping in
            // applyTransferConfiguration.
            entries = (ServiceLocator.instance?.locate(ServiceLocatorKeyIdentity.IDENTITY_TRANSFER_INCLUDE_EXCLUDE) as? IdentityTransferRegistry)?.entries.orEmpty().map {
                when (it) {
                    is UrlMatch.ExactMatch -> TransferMatcher.UriTransferMatcher(it.uri)
                    is UrlMatch.RegexMatch -> TransferMatcher.RegexTransferMatcher(it.regex)
                }
            }.toMutableSet()
        }
    }
} catch (ex: MxoException) {
    (ServiceLocator.instance?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.FALLBACK).logException(ex)
    // Errors here are logged and turned into null, and nothing is rethrown.
    null
} catch (t: Throwable) {
    (ServiceLocator.instance?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.FALLBACK).log(t)
    null
}

/**
 * Passes a deep link to the registered deep link handler. A null [uri] is ignored.
 *
 * @param uri Incoming Uri to be processed
 * @param throwOnError Whether or not an [MxoException] should be thrown if an error occurs during processing. If
 * this is true and the exception isn't caught by the caller, then the application may fail.
 * @see openUriAsDeepLink
 */
@Throws(MxoException::class)
fun handleDeepLink(uri: Uri?, throwOnError: Boolean = false) {
    try {
        // A null uri skips everything, including the disabled check, so nothing is logged.
        uri?.let {
            require(!SharedFlag.flag) {
                "MXO is in a disabled state. This may occur if this app was not loaded from the Google Play Store but was instead side loaded or critical portions of the SDK are missing."
            }
            (ServiceLocator.instance?.locate(ServiceLocatorKeyIdentity.IDENTITY_TRANSFER_DEEP_LINK_HANDLER) as? DeepLinkHandler)?.handleDeepLink(it, false)
        }
    } catch (ex: MxoException) {
        (ServiceLocator.instance?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.FALLBACK).logException(ex)
        if (throwOnError) {
            throw ex
        }
    } catch (t: Throwable) {
        (ServiceLocator.instance?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.FALLBACK).log(t)
        if (throwOnError) {
            throw t
        }
    }
}

/**
 * Opens a URI as a deep link without rethrowing errors.
 *
 * @param uri URI to be opened.
 * @see openUriAsDeepLink
 */
fun openUri(uri: URI) {
    // This uses the default throwOnError of false, so errors are only logged and never reach the
    // caller.
    openUriAsDeepLink(uri)
}

/**
 * Opens a URI as a deep link by handing it to [handleDeepLink]. A null [uri] is ignored.
 *
 * @param uri URI (the deep link) to be opened.
 * @param throwOnError Whether or not an [MxoException] should be thrown if an error occurs during processing. If
 * this is true and the exception isn't caught by the caller, then the application may fail.
 * @see handleDeepLink
 */
@Throws(MxoException::class)
fun openUriAsDeepLink(uri: URI?, throwOnError: Boolean = false) {
    try {
        uri?.let {
            require(!SharedFlag.flag) {
                "MXO is in a disabled state. This may occur if this app was not loaded from the Google Play Store but was instead side loaded or critical portions of the SDK are missing."
            }
            // handleDeepLink is called with its default throwOnError of false, so its own failures
            // are logged there and never reach these catches. This function's throwOnError covers
            // only the disabled check and the parse.
            handleDeepLink(Uri.parse(it.toString()))
        }
    } catch (ex: MxoException) {
        (ServiceLocator.instance?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.FALLBACK).logException(ex)
        if (throwOnError) {
            throw ex
        }
    } catch (t: Throwable) {
        (ServiceLocator.instance?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.FALLBACK).log(t)
        if (throwOnError) {
            throw t
        }
    }
}

/**
 * Apply an [IdentityTransferConfig] instance to the current SDK configuration.
 *
 * @param config The configuration that should be built from.
 *
 * @see buildIdentityTransferConfig
 * @see buildTransferConfiguration
 */
@Throws(MxoException::class)
fun applyTransferConfiguration(config: IdentityTransferConfig?) = try {
    // No throwOnError exists here, and every failure, including the disabled check, is logged and
    // swallowed.
    require(!SharedFlag.flag) {
        "MXO is in a disabled state. This may occur if this app was not loaded from the Google Play Store but was instead side loaded or critical portions of the SDK are missing."
    }
    // A null config gives disabled = false. The code below then replaces both entries and
    // savedEntries with empty sets.
    val disabled = config?.disable ?: false

    // The disabled flag is dispatched before the registry is updated. If mapping the entries below
    // throws, the flag stays applied, and the error is only logged.
    ServiceLocator.instance?.let { it.locate(ServiceLocatorKeyState.STORE) as? Store<MapState> ?: Store.FALLBACK }
        ?.dispatch(IdentityTransferAction.UpdateIdentityTransferDisabled(disabled))
    (ServiceLocator.instance?.locate(ServiceLocatorKeyIdentity.IDENTITY_TRANSFER_INCLUDE_EXCLUDE) as? IdentityTransferRegistry)?.entries = config?.entries.orEmpty().map {
        // Each exact matcher becomes an ExactMatch and each regex matcher a RegexMatch. This is
        // the inverse of the mapping in buildTransferConfiguration.
        when (it) {
            is TransferMatcher.UriTransferMatcher -> UrlMatch.ExactMatch(it.uri)
            is TransferMatcher.RegexTransferMatcher -> UrlMatch.RegexMatch(it.regex)
        }
    }.toMutableSet()
    (ServiceLocator.instance?.locate(ServiceLocatorKeyIdentity.IDENTITY_TRANSFER_INCLUDE_EXCLUDE) as? IdentityTransferRegistry)?.savedEntries = config?.savedEntries.orEmpty().map {
        when (it) {
            is TransferMatcher.UriTransferMatcher -> UrlMatch.ExactMatch(it.uri)
            is TransferMatcher.RegexTransferMatcher -> UrlMatch.RegexMatch(it.regex)
        }
    }.toMutableSet()
} catch (ex: MxoException) {
    (ServiceLocator.instance?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.FALLBACK).logException(ex)
} catch (t: Throwable) {
    (ServiceLocator.instance?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.FALLBACK).log(t)
}
