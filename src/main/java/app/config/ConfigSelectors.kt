/*
 * Derives configuration values from the store: a root selector reads the configuration state from
 * MapState, settings are mapped from it, and each further selector maps one field, replacing null
 * with an empty string, false or a default role. Pair and sextet combinators then join these into
 * the consumer key and secret pair, a normalized base URI, and the runtime and design-time
 * readiness flags.
 */
package app.config

import app.store.MapState
import com.zalbetia.mxo.internal.configuration.ConfigurationState
import java.net.URI
import app.selector.SelectorFactory
import memoize.memoizePair
import memoize.memoizeSextet
import memoize.memoizeSingle
import app.selector.Selector

private fun toConfigurationState(state: MapState?): ConfigurationState? = state?.configurationState

private val state = Selector<MapState, ConfigurationState?> { toConfigurationState(it) }
val settings = SelectorFactory.map(state) { it?.settings }
val serverConfig = SelectorFactory.map(settings) { it?.thinstance }
val credentials = SelectorFactory.map(settings) { it?.siteKey }
val baseUri = SelectorFactory.map(settings) { it?.touchpoint?.uri }
val endpointInfo = SelectorFactory.map(settings) { it?.touchpoint }
val userType = memoizeSingle(settings) { it?.mode ?: UserRole.USER }
val siteKey = memoizeSingle(credentials) { it?.value ?: "" }
internal val uriString = memoizeSingle(serverConfig) { it?.value?.toString() ?: "" }
/**
 * True only for a non-empty server URI whose scheme is set and is not "http" and whose authority
 * is non-empty; a null config or URI yields false.
 */
private val hasValidEndpoint = memoizeSingle(serverConfig) { it?.value?.let {
    uri ->
    uri.toString().isNotEmpty() && uri.scheme != null && (uri.getScheme() != null && !uri.getScheme().equals(
        "http"
    )) && !uri.getAuthority().isNullOrEmpty()
} ?:false 
}
val apiKey = memoizeSingle(settings) { it?.apiKey?.value ?: "" }
val sharedSecret = memoizeSingle(settings) { it?.sharedSecret?.value ?: "" }
val userId = memoizeSingle(settings) { it?.userId?.value ?: "" }

// Consumer key is "apiKey!userId" when both are set
private val apiKeyUserId = memoizePair(apiKey, userId) {
    // With apiKey "k" and userId "u" this yields "k!u"; if either is empty the key is an empty
    // string.
    apiKey, userId ->
        if (!apiKey.isEmpty() && !userId.isEmpty()) apiKey + '!' + userId else ""
}
val oauthCredentials = memoizePair(apiKeyUserId, sharedSecret) {
    consumerKey, oauthSecret ->
        Pair(consumerKey, oauthSecret)
}
val normalizedUri = SelectorFactory.map(baseUri) {
    baseUri: java.net.URI? ->
    baseUri?.let {
        
        // A URI with neither path nor authority normalizes to null, which later makes hasScheme
        // false.
        if (it.path.isNullOrEmpty() && it.authority.isNullOrEmpty()) {
            null as java.net.URI?
        } else if (it.scheme.isNullOrEmpty()) {
            // URIs without a scheme get the android scheme
            URI.create("android://$it")
        } else {
            it
        }
    }
}

private val hasScheme = memoizeSingle(normalizedUri) { it?.scheme != null }
/**
 * Ready only when all four strings are non-empty, the normalized URI has a scheme and the endpoint
 * check passes.
 */
val runtimeReady = memoizeSextet(siteKey, hasScheme, hasValidEndpoint, apiKey, sharedSecret, userId) {
    siteKey, hasScheme, hasValidEndpoint, apiKey, sharedSecret, userId ->
    siteKey.isNotEmpty() && hasScheme && hasValidEndpoint &&
            apiKey.isNotEmpty() && sharedSecret.isNotEmpty() && userId.isNotEmpty()
}

/**
 * True only when nothing is configured: empty site key, no URI with a scheme, no non-empty server
 * config value and no client credential.
 */
val designTimeReady = memoizeSextet(siteKey, hasScheme, serverConfig, apiKey, sharedSecret, userId) {
    siteKey, hasScheme,_serverConfig, apiKey, sharedSecret, userId ->
    if (siteKey.isEmpty() && !hasScheme) {
        // a server config is set
        if (_serverConfig != null && _serverConfig.value.toString().isNotEmpty()) return@memoizeSextet false
        // any client credential is set
        else if (apiKey.isNotEmpty() || sharedSecret.isNotEmpty() || userId.isNotEmpty()) return@memoizeSextet false
        else return@memoizeSextet true
    }
    false
}

val host = memoizeSingle(normalizedUri) { it?.host ?: "" }
val authority = SelectorFactory.map(serverConfig) { it?.value?.authority }
