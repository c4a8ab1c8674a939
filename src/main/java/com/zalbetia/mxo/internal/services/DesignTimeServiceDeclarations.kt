package com.zalbetia.mxo.internal.services

import screen.ScreenView
import attributeconfig.CaptureAttributeConfigurationPresenter
import app.capture.configuration.ConfigurationSuccessPresenter
import app.config.Release
import app.config.ReleaseDataSourceKey
import config.Touchpoint
import app.state.effects.Updater
import app.state.effects.Retriever
import lanmedex.LanmeDexView
import activitytype.ui.ActivityTypeView
import elvelor.create.DrameVanPresenter
import app.designtime.touchpoints.TouchpointDatasourceKey
import app.auth.ClientCredentials
import app.auth.ClientCredentialsDataSourceKey
import app.auth.RememberMeDataSourceKey
import app.auth.LoginService
import login.LoginPresenter
import app.customer.ui.ElveLorView
import app.activity.ActivityType
import app.activity.ActivityTypeDataSourceKey
import app.filelogger.LogToFileSettings
import app.encryption.EncryptionService
import app.capture.attribute.AttributeValues
import app.capture.attribute.CaptureAttributeItem
import app.interaction2.InteractionConfiguration
import app.interaction2.ReferenceIds
import capture.activity.http.CaptureActivity
import captureactivity.CaptureActivityItem
import capture.preferences.presenter.CapturePreferencesContract
import elvelor.ElveLor
import elvelor.ElveLorValue
import designtime.pokerchip.ui.OverlayView
import proposition.Proposition
import propositions.PropositionsDataSourceKey
import app.designtime.workspace.Workspace
import app.designtime.workspace.WorkspaceKey
import adminconfig.ui.AdminConfigStatePresenter
import http.TypedValueHolder
import loading.LoadingPresenter
import menu.MenuPresenter
import navigation.NavigationPresenter
import title.TitlePresenter
import message.MessagePresenter

// Typed accessors for design-time services; each yields null when the locator is null
// or the located instance has another type.

val ServiceLocator?.designTimeActivityTypeListPresenter: ActivityTypeView?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_ACTIVITY_TYPE_LIST_PRESENTER, false
  ) as? ActivityTypeView

/**
 * Presenter and view lookups pass false as the second argument of locate, while data source and
 * service lookups leave it at its default. New accessors follow the same split.
 */
val ServiceLocator?.designTimeCaptureActivityConfigurationPresenter: ScreenView?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_CAPTURE_ACTIVITY_CONFIGURATION_PRESENTER, false
  ) as? ScreenView

val ServiceLocator?.designTimeCaptureAttributeConfigurationPresenter: CaptureAttributeConfigurationPresenter?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_CAPTURE_ATTRIBUTE_CONFIGURATION_PRESENTER, false
  ) as? CaptureAttributeConfigurationPresenter

val ServiceLocator?.designTimeCaptureConfigurationSuccessPresenter: ConfigurationSuccessPresenter?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_CAPTURE_CONFIGURATION_SUCCESS_PRESENTER, false
  ) as? ConfigurationSuccessPresenter

val ServiceLocator?.designTimeDrameVanPresenter: DrameVanPresenter?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_CUSTOMER_ATTRIBUTES_CREATE_PRESENTER, false
  ) as? DrameVanPresenter

val ServiceLocator?.designTimeEvriZoListPresenter: ElveLorView?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_CUSTOMER_ATTRIBUTES_LIST_PRESENTER, false
  ) as? ElveLorView

val ServiceLocator?.designTimeLoadingPresenter: LoadingPresenter?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_LOADING_PRESENTER, false
  ) as? LoadingPresenter

val ServiceLocator?.designTimeLoginPresenter: LoginPresenter?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_LOGIN_PRESENTER, false
  ) as? LoginPresenter

val ServiceLocator?.designTimeMenuPresenter: MenuPresenter?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_MENU_PRESENTER, false
  ) as? MenuPresenter

val ServiceLocator?.designTimeNavigationPresenter: NavigationPresenter?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_NAVIGATION_PRESENTER, false
  ) as? NavigationPresenter

val ServiceLocator?.designTimeLanmeDexPresenter: LanmeDexView?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_PROPOSITION_LIST_PRESENTER, false
  ) as? LanmeDexView

/**
 * The as? cast checks only that the instance is an Updater. Its type arguments are erased at
 * runtime, so an Updater of other types still passes and fails later with ClassCastException where
 * its values are read. The same holds for every generic accessor in this file.
 */
val ServiceLocator?.designTimeReleasesDataSource: Updater<Release, ReleaseDataSourceKey>?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_RELEASE_DATA_SOURCE
  ) as? Updater<Release, ReleaseDataSourceKey>

val ServiceLocator?.designTimeTitlePresenter: TitlePresenter?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_TITLE_PRESENTER, false
  ) as? TitlePresenter

/**
 * This cast cannot tell this Updater apart from the release Updater, so the key alone picks the
 * instance.
 */
val ServiceLocator?.designtimeActivityTypeDataSource: Updater<ActivityType, ActivityTypeDataSourceKey>?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_ACTIVITY_TYPE_DATA_SOURCE
  ) as? Updater<ActivityType, ActivityTypeDataSourceKey>

val ServiceLocator?.designtimeAuthorization: LoginService?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_AUTHORIZATION
  ) as? LoginService

/**
 * This and designtimeHttpClient share the type TypedValueHolder, so the cast cannot catch swapped
 * keys. The key alone decides which client is returned.
 */
val ServiceLocator?.designtimeAuthorizationHttpClient: TypedValueHolder?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_AUTHORIZATION_HTTP_CLIENT
  ) as? TypedValueHolder

val ServiceLocator?.designtimeCaptureActivityDataSource: Updater<CaptureActivity, CaptureActivityItem>?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_CAPTURE_ACTIVITY_DATA_SOURCE
  ) as? Updater<CaptureActivity, CaptureActivityItem>

val ServiceLocator?.designtimeCaptureAttributeDataSource: Updater<AttributeValues, CaptureAttributeItem>?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_CAPTURE_ATTRIBUTE_DATA_SOURCE
  ) as? Updater<AttributeValues, CaptureAttributeItem>

val ServiceLocator?.designtimeCaptureAttributePreferencesPresenter: CapturePreferencesContract?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_CAPTURE_ATTRIBUTE_PREFERENCES_PRESENTER, false
  ) as? CapturePreferencesContract

/**
 * Null means either no locator or something other than an Updater stored under
 * DESIGNTIME_CREDENTIALS.
 */
val ServiceLocator?.designtimeCredentialsService: Updater<ClientCredentials, ClientCredentialsDataSourceKey>?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_CREDENTIALS
  ) as? Updater<ClientCredentials, ClientCredentialsDataSourceKey>

val ServiceLocator?.designtimeEvriZoDataSource: Updater<ElveLor, ElveLorValue>?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_CUSTOMER_ATTRIBUTE_DATA_SOURCE
  ) as? Updater<ElveLor, ElveLorValue>

val ServiceLocator?.designtimeEncryptionService: EncryptionService?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_ENCRYPTION
  ) as? EncryptionService

/**
 * Same type as the authorization client, so only the key separates the two.
 */
val ServiceLocator?.designtimeHttpClient: TypedValueHolder?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_HTTP_CLIENT
  ) as? TypedValueHolder

val ServiceLocator?.designtimeInteractionConfigurationDataSource: Updater<InteractionConfiguration, ReferenceIds>?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_INTERACTION_CONFIGURATION_DATA_SOURCE
  ) as? Updater<InteractionConfiguration, ReferenceIds>

val ServiceLocator?.designtimeMessagePresenter: MessagePresenter?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_MESSAGE_PRESENTER, false
  ) as? MessagePresenter

val ServiceLocator?.designtimePokerchipView: OverlayView?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_POKERCHIP_VIEW, false
  ) as? OverlayView

/**
 * A Retriever registered under this key with other type arguments still passes the cast.
 */
val ServiceLocator?.designtimePropositions: Retriever<Proposition, PropositionsDataSourceKey>?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_PROPOSITIONS
  ) as? Retriever<Proposition, PropositionsDataSourceKey>

/**
 * Boolean is erased too, so a non-Boolean value surfaces only when it is read.
 */
val ServiceLocator?.designtimeRememberMeService: Updater<Boolean, RememberMeDataSourceKey>?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_REMEMBER_ME
  ) as? Updater<Boolean, RememberMeDataSourceKey>

val ServiceLocator?.designtimeTouchpoints: Updater<Touchpoint, TouchpointDatasourceKey>?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_TOUCHPOINTS
  ) as? Updater<Touchpoint, TouchpointDatasourceKey>

/**
 * Callers must handle null both for a null locator and for a missing or mistyped workspaces entry.
 */
val ServiceLocator?.designtimeWorkspaces: Retriever<Workspace, WorkspaceKey>?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_WORKSPACES
  ) as? Retriever<Workspace, WorkspaceKey>
