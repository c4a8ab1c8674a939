package com.zalbetia.mxo.internal.services

import adminconfig.ui.AdminConfigStatePresenter
import app.filelogger.LogToFileSettings

val ServiceLocator?.designtimeAdminConfigPresenter: AdminConfigStatePresenter?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_ADMIN_CONFIG_PRESENTER, false
  ) as? AdminConfigStatePresenter

/**
 * Located under the admin config settings key but cast to LogToFileSettings. Anything of another
 * type stored there yields null rather than an error.
 */
val ServiceLocator?.designtimeAdminConfigSettings: LogToFileSettings?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_ADMIN_CONFIG_SETTINGS
  ) as? LogToFileSettings
