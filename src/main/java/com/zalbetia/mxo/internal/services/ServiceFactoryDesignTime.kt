/*
 * Builds design-time services on demand, one new object per request, using dependencies it pulls
 * back out of the same ServiceLocator. create maps each design-time key to a private builder. Each
 * builder looks up the shared pieces it needs: logger, dispatchers, state stores, Json, Base64,
 * preferences and an Android Context. Optional pieces fall back to no-op or default instances, but
 * the builder returns null when a required piece is missing. HTTP data sources all follow one
 * chain: the server config in the state store gives the base URL, the design-time HTTP client and
 * Json feed ServiceCreatorFactory, and the API interface it creates is wrapped in a data source.
 * Presenters take the flow store, dispatchers and logger instead, and never return null.
 */
package com.zalbetia.mxo.internal.services

import elvelor.create.DrameVanPresenter
import elvelor.create.DrameVanPresenterImpl
import lanmedex.LanmeDexPresenter
import lanmedex.LanmeDexStatePresenter
import app.customer.ui.ElveLorView
import app.customer.ui.EvriZoListStateConnectedPresenter
import android.content.Context

import activitytype.datasource.ActivityTypeApi
import activitytype.datasource.ActivityTypeDatasourceHttp
import activitytype.ui.ActivityTypeListStateConnectedPresenter
import activitytype.ui.ActivityTypeView
import app.activity.ActivityType
import app.activity.ActivityTypeDataSourceKey
import elvelor.ElveLor
import proposition.Proposition
import propositions.PropositionsApi
import propositions.PropositionsDataSourceKey
import propositions.PropositionsDatasource
import elvelor.ElveLorApi
import elvelor.EvriZoDatasourceHttp
import elvelor.EvriZoRequest

import app.api.InteractionApi
import app.api.InteractionConfigurationDatasourceHttp
import app.auth.AuthApi
import app.auth.ClientCredentials
import app.auth.ClientCredentialsDataSourceKey
import app.auth.ClientCredentialsPreferencesDataSource
import app.auth.LoginService
import app.auth.RememberMeDataSourceKey
import app.auth.RememberMePreferencesDataSource
import app.auth.AuthorizationRetrofit
import capture.activity.http.CaptureActivity
import app.capture.activity.http.CaptureActivityApi
import capture.activity.http.CaptureActivityDatasourceHttp
import captureactivity.CaptureActivityItem
import app.capture.attribute.AttributeValues
import app.capture.attribute.CaptureAttributeApi
import app.capture.attribute.CaptureAttributeDatasourceHttp
import app.capture.attribute.CaptureAttributeItem
import app.screen.CaptureAttributeConfigurationPresenter
import app.screen.ScreenView
import capture.preferences.presenter.CapturePreferencesContract
import capture.preferences.presenter.CapturePreferencesStatePresenter
import app.capture.configuration.ConfigurationSuccessPresenter
import app.capture.configuration.ConnectedConfigurationSuccessPresenter
import app.designtime.view.CaptureActivityConfigurationContract
import app.designtime.view.CaptureActivityConfigurationPresenter
import app.config.Release
import app.config.ReleaseDataSourceKey
import app.config.ReleaseDatasourceHttp
import app.config.ReleasesApi
import app.config.ConfigSelectors
import app.config.Touchpoint
import app.designtime.touchpoints.TouchpointApi
import app.designtime.touchpoints.TouchpointDatasourceKey
import app.designtime.touchpoints.TouchpointsDatasourceHttp
import app.designtime.workspace.Workspace
import app.designtime.workspace.WorkspaceKey
import app.designtime.workspace.WorkspacesApi
import app.designtime.workspace.WorkspacesDatasourceHttp
import app.dispatchers.DispatcherProvider
import app.filelogger.LogToFileSettings
import app.filelogger.PreferencesLogToFileSettings
import app.http.retrofit.ServiceCreatorFactory
import app.highlighter.epic.HighlighterManager
import app.interaction.util.HighlightOverlay
import app.interaction2.InteractionConfiguration
import app.interaction2.ReferenceIds
import app.logging2.Logger2
import app.network.http.newClient
import app.prefs.PrefsStore
import app.serialization.createJson
import app.state.effects.Retriever
import app.state.effects.Updater
import app.store.MapState
import app.store.Store
import app.store.StoreApi
import adminconfig.ui.AdminConfigStateConnectedPresenter
import adminconfig.ui.AdminConfigStatePresenter
import app.sdkconfig.SdkConfigStateConnectedContract
import app.sdkconfig.SdkConfigStateConnectedPresenter
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiLoadingPresenter
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiMenuPresenter
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiMessagePresenter
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiNavigationPresenter
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiTitlePresenter
import http.TypedValueHolder
import login.LoginPresenter
import login.LoginStateConnectedPresenter
import app.encryption.EncryptionService
import app.encryption.KeyStoreEncryptor
import app.encryption.LegacyEncryptor
import app.encryption.PreferencesEncryptor
import app.encoding.Base64Codec
import kotlinx.serialization.json.Json
import message.MessagePresenter
import app.loading.LoadingPresenter
import menu.MenuPresenter
import app.navigation.ui.NavigationCallbacks as NavigationPresenter
import app.title.ui.TitleCallbacks as TitlePresenter
import app.designtime.DesignTimePokerChipHandler
import designtime.pokerchip.ui.OverlayPresenter
import designtime.pokerchip.ui.OverlayView
import designtime.pokerchip.ui.PokerChipOverlay
import app.preview.PreviewPanel
import app.preview.PreviewPanelManager
import app.preview.PreviewPanelPresenter
import app.preview.PreviewPanelView
import app.preview.StateConnectedPreviewPanelPresenter
import designtime.pokerchip.ui.PokerchipStateConnectedPresenter
import popover.epic.DesignTimeHolder

/**
 * Keeps no state besides the locator it is given. Each builder call makes a fresh object, except
 * for the existing instances that create returns directly. Builders ask serviceLocator.locate for
 * dependencies, and several of those are keys this factory serves, so the keys depend on one
 * another and must not form a cycle. For example, the design-time HTTP client needs
 * DESIGNTIME_AUTHORIZATION, and that service uses the separate authorization client rather than
 * the design-time one.
 */
internal class ServiceFactoryDesignTime(private val serviceLocator: ServiceLocator) : ServiceLocator.ServiceFactory {
    /**
     * The safe cast turns a null key, or a key from another family such as
     * ServiceLocatorKeyCommon.COMMON_LOGGER, into null, so the null branch below answers it. The
     * result is typed Any?, and callers cast it back with as?, as the builders in this class do.
     */
    override fun create(key: ServiceLocator.Key): Any? = when (key as? ServiceLocatorKeyDesignTime) {
        // Null until the state store holds a server config, because getAuthorizationService needs
        // that config for its base URL.
        ServiceLocatorKeyDesignTime.DESIGNTIME_AUTHORIZATION -> getAuthorizationService()
        // Depends only on logger, dispatchers and store, so it can be resolved before any other
        // design-time service exists.
        ServiceLocatorKeyDesignTime.DESIGNTIME_AUTHORIZATION_HTTP_CLIENT -> getAuthorizationHttpClient()
        // Null whenever DESIGNTIME_AUTHORIZATION or DESIGNTIME_ENCRYPTION is null, and most data
        // source keys below need this client.
        ServiceLocatorKeyDesignTime.DESIGNTIME_HTTP_CLIENT -> getDesignTimeHttpClient()
        ServiceLocatorKeyDesignTime.DESIGNTIME_ENCRYPTION -> getEncryptionService()
        ServiceLocatorKeyDesignTime.DESIGNTIME_CREDENTIALS -> getCredentialService()
        ServiceLocatorKeyDesignTime.DESIGNTIME_REMEMBER_ME -> getRememberMeService()
        // Workspaces, touchpoints, propositions and the other data source keys are all built on
        // DESIGNTIME_HTTP_CLIENT. A single missing preferences store or Context therefore makes
        // all of them return null.
        ServiceLocatorKeyDesignTime.DESIGNTIME_WORKSPACES -> getWorkspaces()
        ServiceLocatorKeyDesignTime.DESIGNTIME_LOGIN_PRESENTER -> getDesignTimeLoginPresenter()
        ServiceLocatorKeyDesignTime.DESIGNTIME_TOUCHPOINTS -> getTouchpoints()
        ServiceLocatorKeyDesignTime.DESIGNTIME_NAVIGATION_PRESENTER -> getNavigationPresenter()
        ServiceLocatorKeyDesignTime.DESIGNTIME_LOADING_PRESENTER -> getLoadingPresenter()
        ServiceLocatorKeyDesignTime.DESIGNTIME_TITLE_PRESENTER -> getTitlePresenter()
        ServiceLocatorKeyDesignTime.DESIGNTIME_MENU_PRESENTER -> getMenuPresenter()
        ServiceLocatorKeyDesignTime.DESIGNTIME_CAPTURE_ACTIVITY_DATA_SOURCE -> getCaptureActivityDataSource()
        ServiceLocatorKeyDesignTime.DESIGNTIME_CAPTURE_CONFIGURATION_SUCCESS_PRESENTER -> getCaptureConfigurationSuccessPresenter()
        ServiceLocatorKeyDesignTime.DESIGNTIME_CAPTURE_ACTIVITY_CONFIGURATION_PRESENTER -> getCaptureActivityConfigurationPresenter()
        ServiceLocatorKeyDesignTime.DESIGNTIME_CAPTURE_ATTRIBUTE_CONFIGURATION_PRESENTER -> getCaptureAttributeConfigurationPresenter()
        ServiceLocatorKeyDesignTime.DESIGNTIME_CAPTURE_ATTRIBUTE_DATA_SOURCE -> getCaptureAttributeDataSource()
        ServiceLocatorKeyDesignTime.DESIGNTIME_CAPTURE_ATTRIBUTE_PREFERENCES_PRESENTER -> getCaptureAttributePreferencesPresenter()
        ServiceLocatorKeyDesignTime.DESIGNTIME_PROPOSITIONS -> getPropositions()
        ServiceLocatorKeyDesignTime.DESIGNTIME_CUSTOMER_ATTRIBUTE_DATA_SOURCE -> getElveLorDataSource()
        ServiceLocatorKeyDesignTime.DESIGNTIME_ACTIVITY_TYPE_DATA_SOURCE -> getCaptureActivityTypeDataSource()
        ServiceLocatorKeyDesignTime.DESIGNTIME_ACTIVITY_TYPE_LIST_PRESENTER -> getActivityTypeListPresenter()
        ServiceLocatorKeyDesignTime.DESIGNTIME_CUSTOMER_ATTRIBUTES_LIST_PRESENTER -> getElveLorListPresenter()
        ServiceLocatorKeyDesignTime.DESIGNTIME_CUSTOMER_ATTRIBUTES_CREATE_PRESENTER -> getDrameVanPresenter()
        ServiceLocatorKeyDesignTime.DESIGNTIME_PROPOSITION_LIST_PRESENTER -> getLanmeDexPresenter()
        ServiceLocatorKeyDesignTime.DESIGNTIME_INTERACTION_CONFIGURATION_DATA_SOURCE -> getInteractionConfigurationDataSource()
        ServiceLocatorKeyDesignTime.DESIGNTIME_RELEASE_DATA_SOURCE -> getReleaseDataSource()
        ServiceLocatorKeyDesignTime.DESIGNTIME_ADMIN_CONFIG_SETTINGS -> getAdminConfigSettings()
        ServiceLocatorKeyDesignTime.DESIGNTIME_ADMIN_CONFIG_PRESENTER -> getAdminConfigPresenter()
        ServiceLocatorKeyDesignTime.DESIGNTIME_SDK_CONFIG_PRESENTER -> getSdkConfigPresenter()
        ServiceLocatorKeyDesignTime.DESIGNTIME_MESSAGE_PRESENTER -> getDesigntimeMessagePresenter()
        // These five keys return existing instances without any lookup. A type name used as a
        // value yields its object or companion object, so repeated requests give the same
        // instance.
        ServiceLocatorKeyDesignTime.DESIGNTIME_HIGHLIGHT_DRAWER -> HighlightOverlay.getInstance()
        ServiceLocatorKeyDesignTime.DESIGNTIME_HIGHLIGHTER_MANAGER -> HighlighterManager.instance
        ServiceLocatorKeyDesignTime.DESIGNTIME_POPOVER_MANAGER -> DesignTimeHolder
        // The view and presenter are separate keys. Building the view looks up the presenter key
        // itself, so a request for the view also brings up its presenter.
        ServiceLocatorKeyDesignTime.DESIGNTIME_POKERCHIP_VIEW -> getPokerchipView()
        ServiceLocatorKeyDesignTime.DESIGNTIME_POKERCHIP_PRESENTER -> getPokerchipPresenter()
        ServiceLocatorKeyDesignTime.DESIGNTIME_POKERCHIP_MANAGER -> DesignTimePokerChipHandler
        ServiceLocatorKeyDesignTime.DESIGNTIME_PREVIEW_PANEL_MANAGER -> PreviewPanelManager
        ServiceLocatorKeyDesignTime.DESIGNTIME_PREVIEW_PANEL_PRESENTER -> getPreviewPanelPresenter()
        ServiceLocatorKeyDesignTime.DESIGNTIME_PREVIEW_PANEL_VIEW -> getPreviewPanelView()
        // Other builders read this key first and only build a local Json when it yields nothing.
        ServiceLocatorKeyDesignTime.DESIGNTIME_JSON_FORMAT -> getJsonFormat()
        // Reached when the cast above fails, i.e. for a null key or one that is not a
        // ServiceLocatorKeyDesignTime.
        null -> {
            null
        }

        // The keys of the design-time parts not built yet (lists, capture, poker chip, preview
        // panel, popover) are not provided by this factory until they are.
        else -> null
    }

    /**
     * Returns null when the authorization client is missing, when the store has no server config,
     * or when no service creator can be made. Logger, store and Base64 fall back to defaults and
     * never cause null on their own.
     */
    private fun getAuthorizationService(): LoginService? {
        // Uses the authorization client, not DESIGNTIME_HTTP_CLIENT. That client is built from
        // this login service, so looking it up here would lead straight back to this method.
        val networkClient = serviceLocator.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_AUTHORIZATION_HTTP_CLIENT) as? TypedValueHolder ?: return null
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        // The type argument is erased at runtime, so as? only checks that the value is a Store,
        // not that it holds MapState. If nothing is registered, Store.EMPTY is used and the server
        // config lookup below decides whether anything gets built.
        val store = serviceLocator.locate(ServiceLocatorKeyState.STORE) as? Store<MapState> ?: Store.EMPTY
        val base64 = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_BASE_64) as? Base64Codec ?: Base64Codec.DEFAULT
        // The server config supplies the base URL through value.toURL(). Without it the method
        // stops before any Json or service creator is made.
        val thinstance = ConfigSelectors.serverConfig(store.state) ?: return null
        // When the locator holds no design-time Json, a local one is built from createJson() with
        // JsonFormatConfigurator. It serves only this call.
        val jsonFormat = serviceLocator.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_JSON_FORMAT) as? Json
            ?: Json(createJson(), JsonFormatConfigurator)

        // createServiceCreator may return null. The ?. chain then skips createService and leaves
        // httpService null, which makes this method return null.
        val httpService = ServiceCreatorFactory
            .createServiceCreator(thinstance.value.toURL(), networkClient, jsonFormat, logger)
            ?.createService(AuthApi::class.java)
        if (httpService != null) {
            // The generated AuthApi service, the Base64 codec and the logger together make up the
            // login service handed back to the locator.
            return AuthorizationRetrofit(httpService, base64, logger)
        }
        return null
    }

    /**
     * Never returns null itself: logger, dispatchers and store all have defaults. The configurator
     * receives the state store along with the logger.
     */
    private fun getAuthorizationHttpClient(): TypedValueHolder? {
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        val dispatchers = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider ?: DispatcherProvider.DEFAULT
        val store = serviceLocator.locate(ServiceLocatorKeyState.STORE) as? Store<MapState> ?: Store.EMPTY
        return newClient(logger, dispatchers, AuthorizationHttpClientConfigurator(logger, store))
    }

    /**
     * The client that every HTTP data source in this factory uses. Example: with no PREFERENCES
     * registered, getEncryptionService returns null, this method returns null at the encryption
     * lookup, and getWorkspaces, getTouchpoints and the rest then return null at their own client
     * lookup.
     */
    private fun getDesignTimeHttpClient(): TypedValueHolder? {
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        val dispatchers = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider ?: DispatcherProvider.DEFAULT
        val store = serviceLocator.locate(ServiceLocatorKeyState.STORE) as? Store<MapState> ?: Store.EMPTY
        // Looked up before the encryption service, so a missing server config makes this method
        // return null without building any encryptor.
        val authorizationService = serviceLocator.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_AUTHORIZATION) as? LoginService ?: return null
        val encryptionService = serviceLocator.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_ENCRYPTION) as? EncryptionService ?: return null

        // The dispatchers go both to newClient and to the configurator. The configurator also gets
        // the store, the login service and the encryption service.
        return newClient(logger, dispatchers, DesignTimeHttpClientConfigurator(logger, store, dispatchers, authorizationService, encryptionService))
    }

    /**
     * Returns null without a preferences store or an Android Context. Logger and Base64 fall back
     * to defaults.
     */
    private fun getEncryptionService(): EncryptionService? {
        val sharedPrefs = serviceLocator.locate(ServiceLocatorKeyPreferences.PREFERENCES) as? PrefsStore ?: return null
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        val context = serviceLocator.locate(ServiceLocatorKeyPhoneConfiguration.PHONE_CONFIGURATION_CONTEXT) as? Context ?: return null
        val base64 = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_BASE_64) as? Base64Codec ?: Base64Codec.DEFAULT

        // Three encryptors are stacked. Each one after the first receives the previous one as its
        // first argument, and only the outermost KeyStoreEncryptor is returned, so callers see a
        // single EncryptionService.
        val primaryEncryptionService = PreferencesEncryptor(sharedPrefs, base64, logger)
        // The suppression covers only this local declaration, keeping the deprecation warning on
        // LegacyEncryptor from surfacing here.
        @Suppress("DEPRECATION")
        val legacyEncryptionService = LegacyEncryptor(primaryEncryptionService, context, base64, logger)
        // Besides wrapping the legacy encryptor, KeyStoreEncryptor gets the same preferences
        // store, Context and Base64 that the inner encryptors received.
        return KeyStoreEncryptor(legacyEncryptionService, context, base64, sharedPrefs, logger)
    }

    /**
     * Keeps client credentials in the preferences store. Returns null only when preferences are
     * missing, because Json and logger both have fallbacks.
     */
    private fun getCredentialService(): Updater<ClientCredentials, ClientCredentialsDataSourceKey>? {
        val sharedPrefs = serviceLocator.locate(ServiceLocatorKeyPreferences.PREFERENCES) as? PrefsStore ?: return null
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        // Same Json resolution as in getAuthorizationService: the design-time Json from the
        // locator, else a locally built one.
        val jsonFormat = serviceLocator.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_JSON_FORMAT) as? Json
            ?: Json(createJson(), JsonFormatConfigurator)
        return ClientCredentialsPreferencesDataSource(sharedPrefs, jsonFormat, logger)
    }

    /**
     * A Boolean remember-me flag kept in preferences. Returns null only when the preferences store
     * is missing.
     */
    private fun getRememberMeService(): Updater<Boolean, RememberMeDataSourceKey>? {
        val sharedPrefs = serviceLocator.locate(ServiceLocatorKeyPreferences.PREFERENCES) as? PrefsStore ?: return null
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        return RememberMePreferencesDataSource(sharedPrefs, logger)
    }

    /**
     * Null when the design-time client, the server config or the service creator is missing.
     * Because the client already requires the authorization service, a server config is
     * effectively needed twice.
     */
    private fun getWorkspaces(): Retriever<Workspace, WorkspaceKey>? {
        val networkClient = serviceLocator.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_HTTP_CLIENT) as? TypedValueHolder ?: return null
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        val store = serviceLocator.locate(ServiceLocatorKeyState.STORE) as? Store<MapState> ?: Store.EMPTY
        // Read from the plain Store state, not from the flow store that presenters use.
        val thinstance = ConfigSelectors.serverConfig(store.state) ?: return null
        val jsonFormat = serviceLocator.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_JSON_FORMAT) as? Json
            ?: Json(createJson(), JsonFormatConfigurator)

        val httpService = ServiceCreatorFactory
            .createServiceCreator(thinstance.value.toURL(), networkClient, jsonFormat, logger)
            ?.createService(WorkspacesApi::class.java)
        if (httpService != null) {
            // Workspaces are read through a Retriever rather than an Updater, so this source only
            // fetches.
            return WorkspacesDatasourceHttp(httpService, logger)
        }
        return null
    }

    /**
     * Uses the flow store (StoreApi), not the Store used by data sources. An empty flow store is
     * accepted, but a missing encryption service makes the method return null, unlike the other
     * presenters here.
     */
    private fun getDesignTimeLoginPresenter(): LoginPresenter? {
        val store = serviceLocator.locate(ServiceLocatorKeyState.FLOW_STORE) as? StoreApi<MapState> ?: StoreApi.EMPTY_STORE
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        val dispatchers = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider ?: DispatcherProvider.DEFAULT
        val encryptionService = serviceLocator.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_ENCRYPTION) as? EncryptionService ?: return null

        // Argument order is store, dispatchers, encryption service, logger. The constructor is
        // positional, and mixing up two arguments of different types fails to compile.
        return LoginStateConnectedPresenter(store, dispatchers, encryptionService, logger)
    }

    /**
     * The Updater is typed with a nullable Touchpoint value. It is built the same way as the
     * workspaces source, with TouchpointApi.
     */
    private fun getTouchpoints(): Updater<Touchpoint?, TouchpointDatasourceKey>? {
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        val networkClient = serviceLocator.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_HTTP_CLIENT) as? TypedValueHolder ?: return null
        val store = serviceLocator.locate(ServiceLocatorKeyState.STORE) as? Store<MapState> ?: Store.EMPTY
        // Missing server config returns null here, before the Json lookup or any service creation
        // happens.
        val thinstance = ConfigSelectors.serverConfig(store.state) ?: return null
        val jsonFormat = serviceLocator.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_JSON_FORMAT) as? Json
            ?: Json(createJson(), JsonFormatConfigurator)

        val httpService = ServiceCreatorFactory
            .createServiceCreator(thinstance.value.toURL(), networkClient, jsonFormat, logger)
            ?.createService(TouchpointApi::class.java)
        if (httpService != null) {
            return TouchpointsDatasourceHttp(httpService, logger)
        }
        return null
    }

    /**
     * A Retriever like getWorkspaces, built from PropositionsApi. It returns null under the same
     * three conditions: no client, no server config, no service creator.
     */
    private fun getPropositions(): Retriever<Proposition, PropositionsDataSourceKey>? {
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        val networkClient = serviceLocator.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_HTTP_CLIENT) as? TypedValueHolder ?: return null
        val store = serviceLocator.locate(ServiceLocatorKeyState.STORE) as? Store<MapState> ?: Store.EMPTY
        val thinstance = ConfigSelectors.serverConfig(store.state) ?: return null
        val jsonFormat = serviceLocator.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_JSON_FORMAT) as? Json
            ?: Json(createJson(), JsonFormatConfigurator)

        val httpService = ServiceCreatorFactory
            .createServiceCreator(thinstance.value.toURL(), networkClient, jsonFormat, logger)
            ?.createService(PropositionsApi::class.java)
        if (httpService != null) {
            // The source receives only the generated service and the logger; the Json was already
            // used when building the service.
            return PropositionsDatasource(httpService, logger)
        }
        return null
    }

    /**
     * Serves DESIGNTIME_CUSTOMER_ATTRIBUTE_DATA_SOURCE. It is keyed by EvriZoRequest and typed
     * with a nullable ElveLor value.
     */
    private fun getElveLorDataSource(): Updater<ElveLor?, EvriZoRequest>? {
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        val networkClient = serviceLocator.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_HTTP_CLIENT) as? TypedValueHolder ?: return null
        val store = serviceLocator.locate(ServiceLocatorKeyState.STORE) as? Store<MapState> ?: Store.EMPTY
        val thinstance = ConfigSelectors.serverConfig(store.state) ?: return null
        val jsonFormat = serviceLocator.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_JSON_FORMAT) as? Json
            ?: Json(createJson(), JsonFormatConfigurator)

        // The base URL, client and Json are the same as for every other data source here; only the
        // API interface passed to createService differs.
        val httpService = ServiceCreatorFactory
            .createServiceCreator(thinstance.value.toURL(), networkClient, jsonFormat, logger)
            ?.createService(ElveLorApi::class.java)
        if (httpService != null) {
            return EvriZoDatasourceHttp(httpService, logger)
        }
        return null
    }

    /**
     * Serves DESIGNTIME_ACTIVITY_TYPE_DATA_SOURCE over ActivityTypeApi, with the same null rules
     * as the other HTTP data sources.
     */
    private fun getCaptureActivityTypeDataSource(): Updater<ActivityType, ActivityTypeDataSourceKey>? {
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        val networkClient = serviceLocator.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_HTTP_CLIENT) as? TypedValueHolder ?: return null
        val store = serviceLocator.locate(ServiceLocatorKeyState.STORE) as? Store<MapState> ?: Store.EMPTY
        val thinstance = ConfigSelectors.serverConfig(store.state) ?: return null
        val jsonFormat = serviceLocator.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_JSON_FORMAT) as? Json
            ?: Json(createJson(), JsonFormatConfigurator)

        val httpService = ServiceCreatorFactory
            .createServiceCreator(thinstance.value.toURL(), networkClient, jsonFormat, logger)
            ?.createService(ActivityTypeApi::class.java)
        if (httpService != null) {
            return ActivityTypeDatasourceHttp(httpService, logger)
        }
        return null
    }

    /**
     * Keyed by ReferenceIds with a nullable InteractionConfiguration value. Returns null when the
     * client, the server config or the service creator is missing.
     */
    private fun getInteractionConfigurationDataSource(): Updater<InteractionConfiguration?, ReferenceIds>? {
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        val networkClient = serviceLocator.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_HTTP_CLIENT) as? TypedValueHolder ?: return null
        val store = serviceLocator.locate(ServiceLocatorKeyState.STORE) as? Store<MapState> ?: Store.EMPTY
        val thinstance = ConfigSelectors.serverConfig(store.state) ?: return null
        val jsonFormat = serviceLocator.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_JSON_FORMAT) as? Json
            ?: Json(createJson(), JsonFormatConfigurator)

        val httpService = ServiceCreatorFactory
            .createServiceCreator(thinstance.value.toURL(), networkClient, jsonFormat, logger)
            ?.createService(InteractionApi::class.java)
        if (httpService != null) {
            return InteractionConfigurationDatasourceHttp(httpService, logger)
        }
        return null
    }

    /**
     * The only HTTP data source here that also takes Base64, which is passed on to
     * ReleaseDatasourceHttp. Base64 falls back to its default, so it never causes a null result.
     */
    private fun getReleaseDataSource(): Updater<Release, ReleaseDataSourceKey>? {
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        val networkClient = serviceLocator.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_HTTP_CLIENT) as? TypedValueHolder ?: return null
        val base64 = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_BASE_64) as? Base64Codec ?: Base64Codec.DEFAULT
        val store = serviceLocator.locate(ServiceLocatorKeyState.STORE) as? Store<MapState> ?: Store.EMPTY
        val thinstance = ConfigSelectors.serverConfig(store.state) ?: return null
        val jsonFormat = serviceLocator.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_JSON_FORMAT) as? Json
            ?: Json(createJson(), JsonFormatConfigurator)

        val httpService = ServiceCreatorFactory
            .createServiceCreator(thinstance.value.toURL(), networkClient, jsonFormat, logger)
            ?.createService(ReleasesApi::class.java)
        if (httpService != null) {
            // Argument order is service, Base64, logger, unlike the other data sources, which take
            // only service and logger.
            return ReleaseDatasourceHttp(httpService, base64, logger)
        }
        return null
    }

    /**
     * Presenters like this one never return null. With nothing registered they get
     * StoreApi.EMPTY_STORE, DispatcherProvider.DEFAULT and Logger2.NO_OP.
     */
    private fun getNavigationPresenter(): NavigationPresenter {
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        val dispatchers = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider ?: DispatcherProvider.DEFAULT
        val store = serviceLocator.locate(ServiceLocatorKeyState.FLOW_STORE) as? StoreApi<MapState> ?: StoreApi.EMPTY_STORE
        // This presenter and the title and loading ones take store, dispatchers, logger, in that
        // order.
        return DesignTimeUiNavigationPresenter(store, dispatchers, logger)
    }

    /**
     * Same lookups and fallbacks as the navigation presenter. The result is typed as the aliased
     * TitleCallbacks interface.
     */
    private fun getTitlePresenter(): TitlePresenter {
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        val dispatchers = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider ?: DispatcherProvider.DEFAULT
        val store = serviceLocator.locate(ServiceLocatorKeyState.FLOW_STORE) as? StoreApi<MapState> ?: StoreApi.EMPTY_STORE
        return DesignTimeUiTitlePresenter(store, dispatchers, logger)
    }

    /**
     * Same dependencies as the navigation and title presenters, with no required piece that could
     * make it return null.
     */
    private fun getLoadingPresenter(): LoadingPresenter {
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        val dispatchers = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider ?: DispatcherProvider.DEFAULT
        val store = serviceLocator.locate(ServiceLocatorKeyState.FLOW_STORE) as? StoreApi<MapState> ?: StoreApi.EMPTY_STORE
        return DesignTimeUiLoadingPresenter(store, dispatchers, logger)
    }

    /**
     * Returned as ActivityTypeView. This constructor takes store, logger, dispatchers, an order
     * that differs from the navigation presenters, so check each constructor when editing.
     */
    private fun getActivityTypeListPresenter(): ActivityTypeView {
        val store = serviceLocator.locate(ServiceLocatorKeyState.FLOW_STORE) as? StoreApi<MapState> ?: StoreApi.EMPTY_STORE
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        val dispatchers = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider ?: DispatcherProvider.DEFAULT
        return ActivityTypeListStateConnectedPresenter(store, logger, dispatchers)
    }

    /**
     * Serves DESIGNTIME_CUSTOMER_ATTRIBUTES_CREATE_PRESENTER, typed as the DrameVanPresenter
     * interface rather than its implementation.
     */
    private fun getDrameVanPresenter(): DrameVanPresenter {
        val store = serviceLocator.locate(ServiceLocatorKeyState.FLOW_STORE) as? StoreApi<MapState> ?: StoreApi.EMPTY_STORE
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        val dispatchers = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider ?: DispatcherProvider.DEFAULT
        return DrameVanPresenterImpl(store, logger, dispatchers)
    }

    /**
     * Serves DESIGNTIME_CUSTOMER_ATTRIBUTES_LIST_PRESENTER and is returned as ElveLorView. Its
     * argument order is store, logger, dispatchers.
     */
    private fun getElveLorListPresenter(): ElveLorView {
        val store = serviceLocator.locate(ServiceLocatorKeyState.FLOW_STORE) as? StoreApi<MapState> ?: StoreApi.EMPTY_STORE
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        val dispatchers = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider ?: DispatcherProvider.DEFAULT
        return EvriZoListStateConnectedPresenter(store, logger, dispatchers)
    }

    /**
     * Serves DESIGNTIME_PROPOSITION_LIST_PRESENTER. Like the other list presenters here, it takes
     * store, logger, dispatchers.
     */
    private fun getLanmeDexPresenter(): LanmeDexPresenter {
        val store = serviceLocator.locate(ServiceLocatorKeyState.FLOW_STORE) as? StoreApi<MapState> ?: StoreApi.EMPTY_STORE
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        val dispatchers = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider ?: DispatcherProvider.DEFAULT
        return LanmeDexStatePresenter(store, logger, dispatchers)
    }

    /**
     * The menu presenter takes store, dispatchers, logger, like the navigation, title and loading
     * presenters.
     */
    private fun getMenuPresenter(): MenuPresenter {
        val store = serviceLocator.locate(ServiceLocatorKeyState.FLOW_STORE) as? StoreApi<MapState> ?: StoreApi.EMPTY_STORE
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        val dispatchers = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider ?: DispatcherProvider.DEFAULT
        return DesignTimeUiMenuPresenter(store, dispatchers, logger)
    }

    /**
     * Keyed by CaptureActivityItem with nullable CaptureActivity values. Returns null under the
     * same conditions as the other HTTP data sources.
     */
    private fun getCaptureActivityDataSource(): Updater<CaptureActivity?, CaptureActivityItem>? {
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        val networkClient = serviceLocator.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_HTTP_CLIENT) as? TypedValueHolder ?: return null
        val store = serviceLocator.locate(ServiceLocatorKeyState.STORE) as? Store<MapState> ?: Store.EMPTY
        val thinstance = ConfigSelectors.serverConfig(store.state) ?: return null
        val jsonFormat = serviceLocator.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_JSON_FORMAT) as? Json
            ?: Json(createJson(), JsonFormatConfigurator)

        val httpService = ServiceCreatorFactory
            .createServiceCreator(thinstance.value.toURL(), networkClient, jsonFormat, logger)
            ?.createService(CaptureActivityApi::class.java)
        if (httpService != null) {
            return CaptureActivityDatasourceHttp(httpService, logger)
        }
        return null
    }

    /**
     * Keyed by CaptureAttributeItem with nullable AttributeValues, built over CaptureAttributeApi.
     */
    private fun getCaptureAttributeDataSource(): Updater<AttributeValues?, CaptureAttributeItem>? {
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        val networkClient = serviceLocator.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_HTTP_CLIENT) as? TypedValueHolder ?: return null
        val store = serviceLocator.locate(ServiceLocatorKeyState.STORE) as? Store<MapState> ?: Store.EMPTY
        val thinstance = ConfigSelectors.serverConfig(store.state) ?: return null
        val jsonFormat = serviceLocator.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_JSON_FORMAT) as? Json
            ?: Json(createJson(), JsonFormatConfigurator)

        val httpService = ServiceCreatorFactory
            .createServiceCreator(thinstance.value.toURL(), networkClient, jsonFormat, logger)
            ?.createService(CaptureAttributeApi::class.java)
        if (httpService != null) {
            return CaptureAttributeDatasourceHttp(httpService, logger)
        }
        return null
    }

    /**
     * Returned as ScreenView, not as the presenter type. Its argument order is store, dispatchers,
     * logger.
     */
    private fun getCaptureAttributeConfigurationPresenter(): ScreenView {
        val store = serviceLocator.locate(ServiceLocatorKeyState.FLOW_STORE) as? StoreApi<MapState> ?: StoreApi.EMPTY_STORE
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        val dispatchers = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider ?: DispatcherProvider.DEFAULT
        return CaptureAttributeConfigurationPresenter(store, dispatchers, logger)
    }

    /**
     * Serves DESIGNTIME_CAPTURE_ATTRIBUTE_PREFERENCES_PRESENTER. Dispatchers are looked up before
     * the logger here, but the constructor still takes store, dispatchers, logger.
     */
    private fun getCaptureAttributePreferencesPresenter(): CapturePreferencesContract {
        val store = serviceLocator.locate(ServiceLocatorKeyState.FLOW_STORE) as? StoreApi<MapState> ?: StoreApi.EMPTY_STORE
        val dispatchers = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider ?: DispatcherProvider.DEFAULT
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        return CapturePreferencesStatePresenter(store, dispatchers, logger)
    }

    /**
     * Serves DESIGNTIME_CAPTURE_ACTIVITY_CONFIGURATION_PRESENTER and is typed as its contract
     * interface.
     */
    private fun getCaptureActivityConfigurationPresenter(): CaptureActivityConfigurationContract {
        val store = serviceLocator.locate(ServiceLocatorKeyState.FLOW_STORE) as? StoreApi<MapState> ?: StoreApi.EMPTY_STORE
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        val dispatchers = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider ?: DispatcherProvider.DEFAULT
        return CaptureActivityConfigurationPresenter(store, dispatchers, logger)
    }

    /**
     * Serves DESIGNTIME_CAPTURE_CONFIGURATION_SUCCESS_PRESENTER and is returned as the
     * ConfigurationSuccessPresenter interface.
     */
    private fun getCaptureConfigurationSuccessPresenter(): ConfigurationSuccessPresenter {
        val store = serviceLocator.locate(ServiceLocatorKeyState.FLOW_STORE) as? StoreApi<MapState> ?: StoreApi.EMPTY_STORE
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        val dispatchers = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider ?: DispatcherProvider.DEFAULT
        return ConnectedConfigurationSuccessPresenter(store, dispatchers, logger)
    }

    /**
     * Starts from the registered runtime Json, or from a fresh one built with
     * RuntimeJsonFormatConfigurator, then builds a new Json from it with JsonFormatConfigurator
     * applied on top. Json(from) copies the settings of its source, so the runtime instance itself
     * is not changed.
     */
    private fun getJsonFormat(): Json {
        val existingJsonFormat = serviceLocator.locate(ServiceLocatorKeyRuntime.RUNTIME_JSON_FORMAT) as? Json
            ?: Json(createJson(), RuntimeJsonFormatConfigurator)
        // Whatever this returns is the Json that the HTTP data sources and the credentials source
        // use whenever the locator yields it. They only fall back to their own local copy
        // otherwise.
        return Json(existingJsonFormat, JsonFormatConfigurator)
    }

    /**
     * Serves DESIGNTIME_MESSAGE_PRESENTER, with no required dependency, so it is always built.
     */
    private fun getDesigntimeMessagePresenter(): MessagePresenter {
        val store = serviceLocator.locate(ServiceLocatorKeyState.FLOW_STORE) as? StoreApi<MapState> ?: StoreApi.EMPTY_STORE
        val dispatchers = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider ?: DispatcherProvider.DEFAULT
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        return DesignTimeUiMessagePresenter(store, dispatchers, logger)
    }

    /**
     * Looks up the presenter key with an extra false argument to locate. If the result is absent
     * or not an OverlayPresenter, the cast gives null and the overlay is built with a null
     * presenter.
     */
    private fun getPokerchipView(): OverlayView {
        return PokerChipOverlay(serviceLocator.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_POKERCHIP_PRESENTER, false) as? OverlayPresenter)
    }

    /**
     * Serves DESIGNTIME_SDK_CONFIG_PRESENTER and takes store, dispatchers, logger.
     */
    private fun getSdkConfigPresenter(): SdkConfigStateConnectedContract {
        val store = serviceLocator.locate(ServiceLocatorKeyState.FLOW_STORE) as? StoreApi<MapState> ?: StoreApi.EMPTY_STORE
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        val dispatchers = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider ?: DispatcherProvider.DEFAULT
        return SdkConfigStateConnectedPresenter(store, dispatchers, logger)
    }

    /**
     * Same shape as getPokerchipView: the panel receives whatever the presenter key yields, or
     * null when the cast fails.
     */
    private fun getPreviewPanelView(): PreviewPanelView {
        return PreviewPanel(serviceLocator.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_PREVIEW_PANEL_PRESENTER, false) as? PreviewPanelPresenter)
    }

    /**
     * Backs DESIGNTIME_PREVIEW_PANEL_PRESENTER, which getPreviewPanelView looks up. It takes
     * store, logger, dispatchers.
     */
    private fun getPreviewPanelPresenter(): PreviewPanelPresenter {
        val store = serviceLocator.locate(ServiceLocatorKeyState.FLOW_STORE) as? StoreApi<MapState> ?: StoreApi.EMPTY_STORE
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        val dispatchers = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider ?: DispatcherProvider.DEFAULT
        return StateConnectedPreviewPanelPresenter(store, logger, dispatchers)
    }

    /**
     * Backs DESIGNTIME_POKERCHIP_PRESENTER, which getPokerchipView looks up. It takes store,
     * logger, dispatchers.
     */
    private fun getPokerchipPresenter(): OverlayPresenter {
        val store = serviceLocator.locate(ServiceLocatorKeyState.FLOW_STORE) as? StoreApi<MapState> ?: StoreApi.EMPTY_STORE
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        val dispatchers = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider ?: DispatcherProvider.DEFAULT
        return PokerchipStateConnectedPresenter(store, logger, dispatchers)
    }

    /**
     * Serves DESIGNTIME_ADMIN_CONFIG_PRESENTER, with the same defaults as the other presenters.
     */
    private fun getAdminConfigPresenter(): AdminConfigStatePresenter {
        val store = serviceLocator.locate(ServiceLocatorKeyState.FLOW_STORE) as? StoreApi<MapState> ?: StoreApi.EMPTY_STORE
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        val dispatchers = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider ?: DispatcherProvider.DEFAULT
        return AdminConfigStateConnectedPresenter(store, logger, dispatchers)
    }

    /**
     * Serves DESIGNTIME_ADMIN_CONFIG_SETTINGS as log-to-file settings kept in preferences. Returns
     * null only when the preferences store is missing.
     */
    private fun getAdminConfigSettings(): LogToFileSettings? {
        val sharedPrefs = serviceLocator.locate(ServiceLocatorKeyPreferences.PREFERENCES) as? PrefsStore ?: return null
        return PreferencesLogToFileSettings(sharedPrefs)
    }
}
