package com.zalbetia.mxo.internal.services

import app.state.effects.Updater
import app.activity.ActivityType
import app.activity.ActivityTypeDataSourceKey
import activitytype.ui.ActivityTypeView
import elvelor.ElveLor
import elvelor.EvriZoRequest
import app.state.effects.Retriever
import proposition.Proposition
import propositions.PropositionsDataSourceKey
import app.auth.ClientCredentials
import app.auth.ClientCredentialsDataSourceKey
import app.auth.RememberMeDataSourceKey
import app.auth.LoginService
import app.interaction2.InteractionConfiguration
import app.interaction2.ReferenceIds
import capture.activity.http.CaptureActivity
import captureactivity.CaptureActivityItem
import login.LoginPresenter
import app.encryption.EncryptionService
import http.TypedValueHolder
import app.loading.LoadingPresenter
import menu.MenuPresenter
import app.navigation.ui.NavigationCallbacks as NavigationPresenter
import app.title.ui.TitleCallbacks as TitlePresenter
import message.MessagePresenter

// Typed accessors for design-time services; each yields null when the locator is null
// or the located instance has another type.

internal val ServiceLocator?.designTimeActivityTypeListPresenter: ActivityTypeView?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_ACTIVITY_TYPE_LIST_PRESENTER, false
  ) as? ActivityTypeView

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

internal val ServiceLocator?.designtimeCaptureActivityDataSource: Updater<CaptureActivity?, CaptureActivityItem>?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_CAPTURE_ACTIVITY_DATA_SOURCE
  ) as? Updater<CaptureActivity?, CaptureActivityItem>

/**
 * Null means either no locator or something other than an Updater stored under
 * DESIGNTIME_CREDENTIALS.
 */
val ServiceLocator?.designtimeCredentialsService: Updater<ClientCredentials, ClientCredentialsDataSourceKey>?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_CREDENTIALS
  ) as? Updater<ClientCredentials, ClientCredentialsDataSourceKey>

val ServiceLocator?.designtimeEvriZoDataSource: Updater<ElveLor?, EvriZoRequest>?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_CUSTOMER_ATTRIBUTE_DATA_SOURCE
  ) as? Updater<ElveLor?, EvriZoRequest>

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

val ServiceLocator?.designtimeInteractionConfigurationDataSource: Updater<InteractionConfiguration?, ReferenceIds>?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_INTERACTION_CONFIGURATION_DATA_SOURCE
  ) as? Updater<InteractionConfiguration?, ReferenceIds>

val ServiceLocator?.designtimeMessagePresenter: MessagePresenter?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_MESSAGE_PRESENTER, false
  ) as? MessagePresenter

/**
 * Boolean is erased too, so a non-Boolean value surfaces only when it is read.
 */
/**
 * A Retriever registered under this key with other type arguments still passes the cast.
 */
internal val ServiceLocator?.designtimePropositions: Retriever<Proposition, PropositionsDataSourceKey>?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_PROPOSITIONS
  ) as? Retriever<Proposition, PropositionsDataSourceKey>

val ServiceLocator?.designtimeRememberMeService: Updater<Boolean, RememberMeDataSourceKey>?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_REMEMBER_ME
  ) as? Updater<Boolean, RememberMeDataSourceKey>
