/*
 * Builds one state store for the service locator and keeps it for reuse. getStore reads a logger
 * and coroutine dispatchers from the locator, composes thunk middleware with an epic middleware
 * holding the epics listed in getEpicMiddleware, builds the root reducer from the registrations in
 * getReducers, creates the store and wraps it in a StateFlowStore. The result is kept in
 * cachedStore, so only the first successful call does this work. create routes FLOW_STORE and
 * STORE to that store and StoreSubscriptions.StoreKey to a new StoreSubscriptions over it, so
 * every key this factory serves shares one store instance.
 */
package com.zalbetia.mxo.internal.services

import activitylifecycle.register as registerActivityLifecycleState
import app.auth.installReducer as registerAuthorizationState
import app.login.loginEpic
import app.dialog.dialogEpic
import app.toast.toastEpic
import app.login.autoLoginEpic
import app.login.loginAutoLoginEpic
import app.login.rememberMeEpic
import app.auth.authorizationAutoLoginFailureEpic
import app.auth.authorizationRememberMePersistCredentialsFilterEpic
import app.auth.createEpic as rememberMeLoginFailureEpic
import app.auth.createFetchRememberMeCredentialsEpic
import app.auth.createPersistRememberMeCredentialsEpic
import app.login.registerLoginState
import app.config.configurationInvalidLogEpic
import app.config.registerConfigurationState
import app.config.register as registerTrackingState
import identity.tid.installIdentityState
import identity.tid.identityClearUserProfileEpic
import identity.tid.identityClearWhenOptedOutEpic
import identity.tid.identityLoadTidEpic
import identity.tid.identityPersistTidEpic
import identity.transfer.register as registerIdentityTransferState
import optout.registerOptOutReducer
import app.appinstall.epic.appInstallTimeEpic
import app.appinstall.epic.appInstallSendInteractionEpic
import app.appinstall.epic.appInstallWasSentEpic
import app.appinstall.epic.appInstallSaveWasSentEpic
import app.appinstall.epic.registerReducer as registerAppInstallState
import optout.createOptOutPersistEpic
import com.zalbetia.mxo.internal.initialization.initializationFetchOptOutEpic
import app.interaction.exchange.installInteractionStateReducer
import app.interaction.exchange.interactionSendResponseCodeEpic
import app.interaction.exchange.interactionSendEpic
import app.interaction.exchange.delayedInteractionsProcessEpic
import app.runtime.runtimeProcessLegacyCapturesEpic
import app.optimization.optimizationProcessLegacyNotificationsEpic
import app.capture2.createEpic as captureAttributesSendEpic
import app.interaction.exchange.delayedInteractionsUpdatePlaceholdersEpic
import app.config.registerSdkModeState
import app.config.registerReleaseState
import app.config.designTimeLoadReleaseDataEpic
import app.config.epic as releaseForCurrentModeExistsEpic
import app.designtime.workspace.createEpic as designTimeFetchWorkspaceEpic
import app.designtime.workspace.registerWorkspaceReducer
import activitytypelist.register as registerActivityTypeListReducer
import app.attributes.registerReducer as registerEvriZoListReducer
import app.attributes.createEpic as attributesEpic
import elvelor.state.registerReducer as registerDrameVanReducer
import propositions.register as registerPropositionsReducer
import app.proposition.registerReducer as registerPropositionsListReducer
import app.capture.activity.registerReducer as registerCaptureActivityConfigurationReducer
import app.capture.activity.activityTypeMapEpic
import app.capture.activity.propositionMapEpic
import app.capture.update.captureAttributeConfigurationEventsForCaptureActivityMapEpic
import app.capture.update.captureAttributeConfigurationEventsMapEpic
import app.capture.update.register as registerCaptureAttributeConfigurationReducer
import app.capture.preferences.registerPreferencesReducer
import app.capture.configsuccess.install as registerConfigurationSuccessReducer
import app.designtime.touchpoints.designTimeCreateTouchpointEpic
import app.designtime.touchpoints.designTimeCreateTouchpointFilterEpic
import app.designtime.touchpoints.designTimeGetTouchpointEpic
import app.designtime.touchpoints.registerState as registerTouchpointsState
import app.designtime.interaction.LoadConfigurationFailureEpic
import app.designtime.interaction.LoadConfigurationFilterEpic
import app.designtime.interaction.createEpic as loadInteractionConfigurationEpic
import app.interactions.config.registerReducer as registerInteractionConfigurationState
import app.interactions.config.upsertInteractionConfigEpic
import app.interactions.config.upsertInteractionConfigFailureEpic
import com.zalbetia.mxo.internal.initialization.registerReducer as registerInitializationState
import app.dispatchers.DispatcherProvider
import epic.EpicMiddlewareFactory
import app.logging2.Logger2
import middleware.EpicMiddleware
import adminconfig.epics.registerStateReducer
import app.menu.state.registerMenuStateReducer
import app.message.registerMessageReducer
import app.navigation.registerNavigationReducer
import app.title.updateTitle
import designtime.loading.registerLoadingReducer
import app.prefs.preferencesClearEpic
import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import app.store.StateFlowStore
import app.store.StoreApi
import app.store.StoreSubscriptions
import store.StoreEnhancers
import store.StoreException
import app.store.createStore
import app.thunk.ThunkMiddleware
import network.state.registerNetworkState
import security.ssl.registerSecurityReducer
import app.device.deviceInformationEpic
import app.device.registerDeviceInformationReducer
import adminconfig.epics.adminConfigLogFileDirectoryLocationEpic
import adminconfig.epics.adminConfigPersistLogToFileEpic
import adminconfig.epics.createEpic as adminConfigLoadLogToFileEpic
import sdk.config.SdkConfigReducer
import security.ssl.securityUpdateSSLEpic
import telemetry.register as registerTelemetryState
import interactionmap.register as registerInteractionMapState
import interactionmap.interactionMapLoadEpic
import interactionmap.interactionMapFetchEpic
import interactionmap.interactionMapPersistEpic
import app.state.PokerchipStates
import app.designtime2.designTimeViewManagersEpic
import app.preview.registerPreviewState
import com.zalbetia.mxo.internal.designtime.preview.previewSdkModeChangeSendInteractionEpic
import app.popover.state.registerPopOverState
import popover.epic.selectedElementEpic
import app.highlighter.epic.createEpic as selectedElementPointDeletedEpic
import app.highlighter.epic.selectedElementGroupPointDeletedEpic

/**
 * Factory used to provide the state store, built from its reducers and middleware, to the service locator
 */
internal class ServiceFactoryStateStore(private val serviceLocator: ServiceLocator) : ServiceLocator.ServiceFactory {

    /**
     * Creates the middleware that runs the listed epics, with the main dispatcher as the view
     * dispatcher and the default dispatcher for background work. errorRethrown follows the debug
     * argument, and getStore passes false. Most factories here take the dispatchers, while
     * preferencesClearEpic, interactionMapFetchEpic and interactionMapPersistEpic also receive the
     * logger. An epic takes part in this store only if its factory call appears in this list.
     */
    private fun getEpicMiddleware(
        logger: Logger2,
        dispatchers: DispatcherProvider,
        debug: Boolean
    ): EpicMiddleware<MapState> = EpicMiddlewareFactory.create(
        serviceLocator = serviceLocator,
        viewDispatcher = dispatchers.main,
        backgroundDispatcher = dispatchers.default,
        logger = logger,
        errorRethrown = debug,
        epics = listOf(
            configurationInvalidLogEpic(dispatchers),
            preferencesClearEpic(dispatchers, logger),
            securityUpdateSSLEpic(dispatchers),
            deviceInformationEpic(dispatchers),
            adminConfigLoadLogToFileEpic(dispatchers),
            adminConfigPersistLogToFileEpic(dispatchers),
            adminConfigLogFileDirectoryLocationEpic(dispatchers),
            loginEpic(dispatchers),
            autoLoginEpic(),
            loginAutoLoginEpic(dispatchers),
            authorizationAutoLoginFailureEpic(),
            rememberMeLoginFailureEpic(dispatchers),
            rememberMeEpic(),
            createFetchRememberMeCredentialsEpic(dispatchers),
            authorizationRememberMePersistCredentialsFilterEpic(),
            createPersistRememberMeCredentialsEpic(dispatchers),
            dialogEpic(dispatchers),
            toastEpic(dispatchers),
            initializationFetchOptOutEpic(dispatchers),
            createOptOutPersistEpic(dispatchers),
            identityLoadTidEpic(dispatchers),
            identityPersistTidEpic(dispatchers),
            identityClearUserProfileEpic(dispatchers),
            identityClearWhenOptedOutEpic(dispatchers),
            designTimeFetchWorkspaceEpic(dispatchers),
            attributesEpic(),
            designTimeCreateTouchpointFilterEpic(dispatchers),
            designTimeCreateTouchpointEpic(dispatchers),
            designTimeGetTouchpointEpic(dispatchers),
            designTimeLoadReleaseDataEpic(dispatchers),
            releaseForCurrentModeExistsEpic(),
            previewSdkModeChangeSendInteractionEpic(dispatchers),
            LoadConfigurationFilterEpic.createEpic(dispatchers),
            LoadConfigurationFailureEpic.createEpic(dispatchers),
            loadInteractionConfigurationEpic(dispatchers),
            upsertInteractionConfigEpic(dispatchers),
            upsertInteractionConfigFailureEpic(dispatchers),
            interactionSendResponseCodeEpic(dispatchers),
            interactionMapLoadEpic(dispatchers),
            interactionMapFetchEpic(dispatchers, logger),
            interactionMapPersistEpic(dispatchers, logger),
            interactionSendEpic(dispatchers),
            delayedInteractionsProcessEpic(dispatchers),
            runtimeProcessLegacyCapturesEpic(dispatchers),
            optimizationProcessLegacyNotificationsEpic(dispatchers),
            captureAttributesSendEpic(dispatchers),
            delayedInteractionsUpdatePlaceholdersEpic(dispatchers),
            appInstallTimeEpic(dispatchers),
            appInstallSendInteractionEpic(dispatchers),
            appInstallWasSentEpic(dispatchers),
            appInstallSaveWasSentEpic(dispatchers),
            propositionMapEpic(),
            activityTypeMapEpic(),
            captureAttributeConfigurationEventsForCaptureActivityMapEpic(),
            captureAttributeConfigurationEventsMapEpic(),
            designTimeViewManagersEpic(dispatchers),
            selectedElementEpic(dispatchers),
            selectedElementPointDeletedEpic(dispatchers),
            selectedElementGroupPointDeletedEpic(dispatchers),
        )
    )

    /**
     * Collects reducer registrations into a ReducerConfig and builds them into the single
     * Reducer<MapState> that the store is created with. Most calls are extension functions on the
     * ReducerConfig receiver of apply, so each one registers into this same config, and build runs
     * only after every registration below has been made. A state slice whose registration is left
     * out of this block has no reducer in this store.
     */
    private fun getReducers(): Reducer<MapState> = ReducerConfig().apply {
        registerInitializationState()
        registerNetworkState()
        registerSecurityReducer()
        registerDeviceInformationReducer()
        registerStateReducer()
        registerActivityLifecycleState()
        registerSdkModeState()
        registerConfigurationState()
        // with makes SdkConfigReducer an extra receiver so its registerReducer resolves inside
        // this apply block, where the ReducerConfig is still the outer receiver.
        with(SdkConfigReducer) { registerReducer() }
        registerTelemetryState()
        registerNavigationReducer()
        registerLoadingReducer()
        updateTitle()
        registerMenuStateReducer()
        registerMessageReducer()
        registerTrackingState()
        installIdentityState()
        installInteractionStateReducer()
        registerAuthorizationState()
        registerLoginState()
        registerOptOutReducer()
        registerAppInstallState()
        registerIdentityTransferState()
        registerWorkspaceReducer()
        registerTouchpointsState()
        registerReleaseState()
        registerPreviewState()
        registerInteractionConfigurationState()
        registerInteractionMapState()
        // PokerchipStates and the activity type list take the config as an explicit argument
        // instead of being called as extensions on it; both receive this same ReducerConfig.
        PokerchipStates.register(this)
        registerActivityTypeListReducer(this)
        registerEvriZoListReducer()
        registerDrameVanReducer()
        registerPropositionsReducer()
        registerPropositionsListReducer()
        registerCaptureActivityConfigurationReducer()
        registerCaptureAttributeConfigurationReducer()
        registerPreferencesReducer()
        registerConfigurationSuccessReducer()
        registerPopOverState()
    }.build()

    /**
     * Builds the store on first use and returns the cached one afterwards. An exception raised
     * while building leaves cachedStore null, because the assignment comes after the whole build,
     * so a later call retries from scratch rather than getting a half-built store.
     */
    @Throws(StoreException::class)
    private fun getStore(): StoreApi<MapState> {
        // A cached store short-circuits the build, so reducers and middleware are created once per
        // factory instance and both store keys get the same object.
        cachedStore?.let { return it }

        // locate yields null when no logger is registered; falling back to NO_OP means building
        // the store does not depend on a logger being present.
        val logger = serviceLocator.locate<Logger2>(ServiceLocatorKeyCommon.COMMON_LOGGER) ?: Logger2.NO_OP
        // Same fallback for dispatchers: DispatcherProvider.DEFAULT is used when the locator has
        // none, and these dispatchers feed the epic middleware's view and background dispatchers
        // as well as the epic factories that take them.
        val dispatchers = serviceLocator.locate<DispatcherProvider>(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) ?: DispatcherProvider.DEFAULT
        // The composed enhancer carries the thunk middleware, which gets the service locator and
        // logger, and the epic middleware built with debug off. createStore then receives two
        // fresh MapState instances, the logger, a false flag, the reducer built here by
        // getReducers and that enhancer, and the resulting store is wrapped in a StateFlowStore,
        // which is the object returned and cached.
        val store = StoreEnhancers.compose(
            ThunkMiddleware.createMiddleware(serviceLocator = serviceLocator, logger = logger),
            getEpicMiddleware(logger, dispatchers, false)
        )
            .let { createStore(MapState(), MapState(), logger, false, getReducers(), it) }
            .let { StateFlowStore(it, logger, false) }
        cachedStore = store
        return store
    }

    /**
     * Other keys become null, except StoreSubscriptions.StoreKey, whose subscriptions follow the
     * store. FLOW_STORE and STORE resolve to the same cached StateFlowStore.
     */
    @Throws(StoreException::class)
    override fun create(key: ServiceLocator.Key): Any? = when (key as? ServiceLocatorKeyState) {
        // This when has no else branch; it compiles because FLOW_STORE, STORE and the null from a
        // failed cast cover every case, so a new ServiceLocatorKeyState value needs a branch here
        // before the code builds. Both keys return the identical cached store.
        ServiceLocatorKeyState.FLOW_STORE, ServiceLocatorKeyState.STORE -> getStore()
        // Keys that are not ServiceLocatorKeyState end up here; StoreSubscriptions.StoreKey gets a
        // new StoreSubscriptions on each call, but every one wraps the same cached store, while
        // any other key yields null.
        null -> if (key == StoreSubscriptions.StoreKey) StoreSubscriptions(getStore()) else null
    }

    /**
     * Starts null when the factory is constructed and is set by the first getStore call that
     * finishes building; nothing in this class clears it afterwards.
     */
    private var cachedStore: StoreApi<MapState>? = null
}
