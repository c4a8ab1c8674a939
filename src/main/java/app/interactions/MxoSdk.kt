package app.interactions

import android.location.Location
import app.config.ApiKey
import app.config.AutomaticInteractionTrackingConfiguration
import app.config.Configuration
import app.config.ConsentActions
import app.config.SharedSecret
import app.config.SiteKey
import app.config.Thinstance
import app.config.Touchpoint
import app.config.UserId
import app.config.createUpdater
import app.config.settings
import app.config.toExperienceFlags
import app.interaction.InteractionRequest
import app.interaction.InteractionResponse
import app.interaction.ResponseCodeRequest
import app.logging2.LoggingConfig
import app.store.MapState
import app.store.Store
import app.tracking.TrackingConfiguration
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import identity.config.IdentityTransferConfig
import identity.tid.IdentityResult
import identity.tid.tidValueSelector
import optout.OptOutConfiguration
import user.UserState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.future.future
import java.net.URI
import java.net.URL
import java.util.concurrent.CompletableFuture

/**
 * The SDK's public Java-facing API, over the package's top-level functions and the store.
 */
object MxoSdk {

    private fun store(): Store<MapState>? =
        ServiceLocator.instance?.locate(ServiceLocatorKeyState.STORE) as? Store<MapState>

    /** The current configuration, or null when the SDK has none. */
    @JvmStatic
    fun getConfiguration(): UserState? = store()?.let { settings(it.state) }?.let { config ->
        UserState.Builder()
            .setSiteKey(config.siteKey?.value)
            .setTouchpoint(config.touchpoint?.uri)
            .setHost(config.thinstance?.value)
            .setApiKey(config.apiKey?.value)
            .setSharedSecret(config.sharedSecret?.value)
            .setUserId(config.userId?.value)
            .setRole(config.mode)
            .build()
    }

    /** Sets the configuration; null resets it. */
    @JvmStatic
    fun setConfiguration(state: UserState?) {
        val configuration = state?.let {
            Configuration(
                siteKey = it.siteKey?.let(::SiteKey),
                touchpoint = it.touchpoint?.let { uri -> Touchpoint(uri = uri) },
                thinstance = it.host?.let(::Thinstance),
                mode = it.role,
                apiKey = it.apiKey?.let(::ApiKey),
                sharedSecret = it.sharedSecret?.let(::SharedSecret),
                userId = it.userId?.let(::UserId),
            )
        }
        createUpdater(configuration)?.let { store()?.dispatch(it) }
    }

    @JvmStatic
    fun getLoggingConfiguration(): LoggingConfig? = state

    @JvmStatic
    fun setLoggingConfiguration(config: LoggingConfig?) {
        state = config
    }

    /** Passes the device's location on; a null location is ignored. */
    @JvmStatic
    fun setLocation(location: Location?) {
        location?.let(::sendLocation)
    }

    /** The automatic interaction tracking flags kept in the store. */
    @JvmStatic
    fun getTrackingConfiguration(): TrackingConfiguration? = toExperienceFlags(store()?.state)

    /** Replaces the automatic interaction tracking flags; null turns every flag off. */
    @JvmStatic
    fun setTrackingConfiguration(config: TrackingConfiguration?) {
        val flags = config ?: TrackingConfiguration.Builder().build()
        store()?.dispatch(
            ConsentActions.SetConsent(
                AutomaticInteractionTrackingConfiguration(
                    isInteractionTrackingDisabled = flags.disableInteractionTracking,
                    isOutboundLinkTrackingDisabled = flags.disableOutboundLinkTracking,
                    isWebViewUrlInteractionTrackingDisabled = flags.disableWebViewInteractionTracking,
                    hasCustomWebViewClient = flags.usingCustomWebViewClient,
                )
            )
        )
    }

    /** The TID the SDK holds, or null when it has none. */
    @JvmStatic
    fun getTid(): String? = store()?.let { tidValueSelector(it.state)?.value }

    /** Forgets the TID. */
    @JvmStatic
    fun clearTid() {
        store()?.dispatch(IdentityResult.IdentityCleared)
    }

    @JvmStatic
    fun getSdkVersion(): String = sdkVersion

    @JvmStatic
    fun getOptOutConfiguration(): OptOutConfiguration? = optOutState

    @JvmStatic
    fun setOptOutConfiguration(config: OptOutConfiguration?) {
        setOptOutState(config)
    }

    @JvmStatic
    fun getIdentityTransferConfiguration(): IdentityTransferConfig? = buildTransferConfiguration()

    @JvmStatic
    fun setIdentityTransferConfiguration(config: IdentityTransferConfig?) {
        applyTransferConfiguration(config)
    }

    @JvmStatic
    fun generateIdentityTransferUrl(url: URL, throwOnError: Boolean): URL? = generateTransferUrl(url, throwOnError)

    @JvmStatic
    fun processDeepLink(uri: URI?) {
        openUriAsDeepLink(uri)
    }

    /** The public sends run here, off the caller's thread; each answers through its future. */
    internal val sending = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @JvmStatic
    @JvmOverloads
    fun sendInteraction(request: InteractionRequest, throwOnError: Boolean = false): CompletableFuture<InteractionResponse?> =
        sending.future { mxoSendInteraction(throwOnError, request) }

    @JvmStatic
    @JvmOverloads
    fun sendProperties(request: InteractionRequest, throwOnError: Boolean = false): CompletableFuture<InteractionResponse?> =
        sending.future { mxoSendProperties(throwOnError, request) }

    @JvmStatic
    @JvmOverloads
    fun sendResponseCode(request: ResponseCodeRequest, throwOnError: Boolean = false): CompletableFuture<InteractionResponse?> =
        sending.future { mxoSendInteractionResponseCode(throwOnError, request) }
}
