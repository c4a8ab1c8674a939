package com.zalbetia.mxo.internal.services

import app.filelogger.LogToFileSettings

// The admin config settings accessor, apart from the other design-time accessors because the
// SDK's start-up (MXOInitProvider) reads it.

/**
 * Located under the admin config settings key but cast to LogToFileSettings. Anything of another
 * type stored there yields null rather than an error.
 */
val ServiceLocator?.designtimeAdminConfigSettings: LogToFileSettings?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_ADMIN_CONFIG_SETTINGS
  ) as? LogToFileSettings
