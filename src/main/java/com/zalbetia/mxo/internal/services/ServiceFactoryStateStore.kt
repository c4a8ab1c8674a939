package com.zalbetia.mxo.internal.services

import activitylifecycle.activityLifecycleState
import activitytype.activityTypeList
import adminconfig.adminConfigurationFindLogFileDirectoryEpic
import adminconfig.adminConfigurationLoadLogToFileEpic
import adminconfig.adminConfigurationPersistLogToFileEpic
import adminconfig.storeAdminConfigurationRegistry
import appinstall.AppInstallState
import appinstall.appInstallPingEpic
import appinstall.appInstallSaveWasSentEpic
import appinstall.appInstallStartTimeEpic
import appinstall.appInstallWasSentEpic
import attributes.attributesEpic
import attributes.attributesState
import auth.AuthState
import auth.clearPreferencesOnAutoLoginFailure
import auth.fetchRememberMeCredentialsFailureEpic
import auth.fetchRememberMeCredentialsSuccessEpic
import auth.historyAutoLoginEpic
import auth.persistRememberMeCredentials
import capture.captureRuntimeEpic
import captureactivity.attributeEpic
import captureactivity.captureActivityEpic
import captureactivity.profileState
import capturepreferences.CapturePreferencesState
import collectionsmeta.captureActionsEpic
import collectionsmeta.collectionsMetaEpic
import collectionsmeta.designTimeUpdateMetadataEpic
import com.zalbetia.mxo.internal.initialization.initializationState
import com.zalbetia.mxo.internal.initialization.optOutEpic
import configstate.ConfigurationState
import configuration.ConfigurationReducer
import configuration.SdkModeReducer
import configuration.appInstallLogFile
import configuration.configurationEpic
import configuration.configuration_reducer_install
import configuration.designTimeEpic
import configuration.releaseState
import elvelor.elveLorState
import customizable.mobileSdkCustomizableElementEpic
import customizable.mobileSdkCustomizableGroupElementEpic
import designtime.DesignTimeState
import designtime.upgradeEpic
import device.deviceInfoEpic
import device.deviceInfoState
import dialog.dialogEpic
import app.dispatchers.DispatcherProvider
import epic.EpicMiddlewareFactory
import generalsettings.InteractionConfigReducer
import generalsettings.generalSettingsEpic
import generalsettings.generalSettingsFailureEpic
import identity.clearIdentityWhenOptOutEpic
import identity.identityCreateEpic
import identity.identityFingerprintIdEpic
import identity.identityState
import identity.identityVisitorIdEpic
import identitystate.identity_reducer_install
import interactionmap.InteractionMapState
import interactionmap.fetchInteractionMapEpic
import interactionmap.loadInteractionMapEpic
import interactionmap.persistInteractionMapEpic
import interactions.delayedInteractionsProcessEpic
import interactions.interactionCreateEpic
import interactions.interactionDispatchEpic
import interactions.interactionExchangeState
import interactions.interactionSend
import lifecycle.captureLifecycleEpic
import designtime.loading.LoadingStates
import app.logging2.Logger2
import logging.loggingEpic
import login.LoginReducer
import login.authorizationAutoLoginEpic
import login.fetchRememberMeCredentialsEpic
import login.historyLoginEpic
import login.loginEpic
import menu.menuState
import message.messageState
import middleware.EpicMiddleware
import navigation.navigationState
import network.networkState
import optout.OptOutState
import optout.noAttributionDataAvailableEpic
import organization.organizationState
import pagetitle.pageTitleState
import app.state.PokerchipStates
import popover.popoverState
import preferences.preferencesClearEpic
import preview.previewState
import previewrequest.previewInteractionRequest
import proposition.propositionState
import lanmedex.propositions
import propositionmap.activityTypeMapEpic
import propositionmap.captureActivityState
import propositionmap.propositionMapEpic
import rememberme.rememberMeEpic
import sdk.config.SdkConfigReducer
import security.securityState
import security.securityUpdateSslEpic
import selectedelement.mobileSdkCustomizableSelectedElementValidator
import servicestate.ServiceState
import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import app.store.StateFlowStore
import app.store.StoreApi
import store.StoreEnhancers
import store.StoreException
import store.createStore
import telemetry.TelemetryState
import app.thunk.ThunkMiddleware
import toast.toastEpic
import touchpoint.collectionsMetaState
import touchpoint.fetchTouchpointByNameEpic
import touchpoint.touchPointMobileMappingEpic
import touchpoint.touchpointTestGroupEpic
import workspace.workspaceState
import workspace.workspaceUserSettingsEpic

/**
 * Factory used to provide the state store, built from its reducers and middleware, to the service locator
 */
internal class ServiceFactoryStateStore(private val serviceLocator: ServiceLocator) : ServiceLocator.ServiceFactory {

    /**
     * Builds the epic middleware from the located logger and dispatchers. The main dispatcher is
     * the view dispatcher and the default one runs background work. Errors are rethrown only when
     * debug is true, and getStore always passes false. An epic takes part only if it is listed
     * here.
     */
    private fun getEpicMiddleware(
        logger: Logger2,
        dispatchers: DispatcherProvider,
        debug: Boolean
    ): EpicMiddleware<MapState> = EpicMiddlewareFactory.create(
        serviceLocator = serviceLocator,
        viewDispatcher = dispatchers.getMain(),
        backgroundDispatcher = dispatchers.getDefault(),
        logger = logger,
        errorRethrown = debug,
        epics = listOf(
            appInstallStartTimeEpic(dispatchers),
            appInstallPingEpic(dispatchers),
            appInstallWasSentEpic(dispatchers),
            appInstallSaveWasSentEpic(dispatchers),
            captureLifecycleEpic(dispatchers),
            attributeEpic(),
            captureActivityEpic(),
            propositionMapEpic(),
            activityTypeMapEpic(),
            attributesEpic(),
            appInstallLogFile(dispatchers),
            configurationEpic(),
            interactionCreateEpic(dispatchers),
            delayedInteractionsProcessEpic(dispatchers),
            designTimeEpic(dispatchers),
            collectionsMetaEpic(dispatchers),
            captureActionsEpic(dispatchers),
            workspaceUserSettingsEpic(dispatchers),
            touchPointMobileMappingEpic(dispatchers),
            touchpointTestGroupEpic(dispatchers),
            upgradeEpic(dispatchers),
            designTimeUpdateMetadataEpic(dispatchers),
            dialogEpic(dispatchers),
            deviceInfoEpic(dispatchers),
            clearIdentityWhenOptOutEpic(dispatchers),
            identityCreateEpic(dispatchers),
            identityVisitorIdEpic(dispatchers),
            identityFingerprintIdEpic(dispatchers),
            optOutEpic(dispatchers),
            interactionSend(dispatchers),
            interactionDispatchEpic(dispatchers),
            fetchInteractionMapEpic(dispatchers, logger),
            loadInteractionMapEpic(dispatchers),
            persistInteractionMapEpic(dispatchers, logger),
            adminConfigurationLoadLogToFileEpic(dispatchers),
            adminConfigurationPersistLogToFileEpic(dispatchers),
            adminConfigurationFindLogFileDirectoryEpic(dispatchers),
            authorizationAutoLoginEpic(),
            loginEpic(dispatchers),
            historyLoginEpic(dispatchers),
            historyAutoLoginEpic(),
            clearPreferencesOnAutoLoginFailure(dispatchers),
            noAttributionDataAvailableEpic(dispatchers),
            rememberMeEpic(dispatchers),
            loggingEpic(logger),
            preferencesClearEpic(dispatchers, logger),
            previewInteractionRequest(dispatchers),
            fetchRememberMeCredentialsEpic(),
            fetchRememberMeCredentialsSuccessEpic(dispatchers),
            fetchRememberMeCredentialsFailureEpic(),
            persistRememberMeCredentials(dispatchers),
            captureRuntimeEpic(dispatchers),
            securityUpdateSslEpic(dispatchers),
            mobileSdkCustomizableSelectedElementValidator(dispatchers),
            mobileSdkCustomizableElementEpic(dispatchers),
            mobileSdkCustomizableGroupElementEpic(dispatchers),
            generalSettingsEpic(dispatchers),
            generalSettingsFailureEpic(dispatchers),
            fetchTouchpointByNameEpic(dispatchers),
            toastEpic(dispatchers)
        )
    )

    /**
     * Registers every state slice on one ReducerConfig, then builds the combined reducer for
     * createStore. Each call makes a fresh config, and getStore calls it only when no store is
     * cached yet.
     */
    private fun getReducers(): Reducer<MapState> = ReducerConfig<MapState>().apply {
        ConfigurationReducer.register(this)
        initializationState(this)
        networkState(this)
        securityState(this)
        deviceInfoState(this)
        identity_reducer_install(this)
        configuration_reducer_install(this)
        activityLifecycleState(this)
        identityState(this)
        popoverState(this)
        LoginReducer.register(this)
        SdkModeReducer.register(this)
        releaseState(this)
        previewState(this)
        PokerchipStates.register(this)
        DesignTimeState.register(this)
        organizationState(this)
        OptOutState.register(this)
        AppInstallState.register(this)
        ServiceState.register(this)
        InteractionMapState.register(this)
        CapturePreferencesState.register(this)
        storeAdminConfigurationRegistry(this)
        workspaceState(this)
        collectionsMetaState(this)
        interactionExchangeState(this)
        AuthState.register(this)
        propositionState(this)
        navigationState(this)
        LoadingStates.register(this)
        pageTitleState(this)
        profileState(this)
        attributesState(this)
        propositions(this)
        activityTypeList(this)
        elveLorState(this)
        ConfigurationState.register(this)
        captureActivityState(this)
        menuState(this)
        messageState(this)
        InteractionConfigReducer.install(this)
        SdkConfigReducer.registerReducer(this)
        TelemetryState.register(this)
    }.build()

    /**
     * Builds the store at most once per factory instance, as long as construction succeeds.
     * StoreException from construction propagates to the caller of create.
     */
    @Throws(StoreException::class)
    private fun getStore(): StoreApi<MapState> {
        // After a successful build, every later lookup gets the same instance, so both store keys
        // share one state.
        cachedStore?.let { return it }

        // A missing logger or dispatcher provider does not stop the build. It falls back to
        // Logger2.NO_OP and DispatcherProvider.DEFAULT.
        val logger = serviceLocator.locate<Logger2>(ServiceLocatorKeyCommon.COMMON_LOGGER) ?: Logger2.NO_OP
        val dispatchers = serviceLocator.locate<DispatcherProvider>(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) ?: DispatcherProvider.DEFAULT
        // Thunk and epic middleware are composed into one enhancer. createStore then gets two
        // fresh MapState instances, the reducers and that enhancer, with its flag set to false.
        // The result is wrapped in StateFlowStore, and that wrapper is what gets cached and
        // returned.
        val store = StoreEnhancers.compose(
            ThunkMiddleware.createMiddleware(serviceLocator = serviceLocator, logger = logger),
            getEpicMiddleware(logger, dispatchers, false)
        )
            .let { createStore(MapState(), MapState(), logger, false, getReducers(), it) }
            .let { StateFlowStore(it, logger, false) }
        // Assigned only after every step above has succeeded. If any step throws, the cache stays
        // null and the next call tries the whole build again.
        cachedStore = store
        return store
    }

    /**
     * Keys that are not ServiceLocatorKeyState become null, and so does the result. FLOW_STORE and
     * STORE resolve to the same cached StateFlowStore.
     */
    @Throws(StoreException::class)
    override fun create(key: ServiceLocator.Key): Any? = when (key as? ServiceLocatorKeyState) {
        // Both keys map to one instance, so state seen through either key stays in step.
        ServiceLocatorKeyState.FLOW_STORE, ServiceLocatorKeyState.STORE -> getStore()
        null -> null
    }

    /**
     * Null until getStore first succeeds, then holds the single store this factory hands out.
     */
    private var cachedStore: StoreApi<MapState>? = null
}
