package com.zalbetia.mxo.internal.services

import app.sdkconfig.SdkConfigStateConnectedContract

val ServiceLocator?.designtimeSdkConfigPresenter: SdkConfigStateConnectedContract?
  get() = this?.locate(
    ServiceLocatorKeyDesignTime.DESIGNTIME_SDK_CONFIG_PRESENTER, false
  ) as? SdkConfigStateConnectedContract
