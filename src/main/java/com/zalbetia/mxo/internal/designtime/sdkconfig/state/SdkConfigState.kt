package com.zalbetia.mxo.internal.designtime.sdkconfig.state

import app.config.ApiKey
import config.SharedSecret
import config.SiteKey
import config.ThinstanceId
import config.Touchpoint
import config.UserId

/**
 * Every field is nullable and defaults to null, so a default instance holds no configuration
 * values.
 */
internal data class SdkConfigState(
    val siteKey: SiteKey? = null,
    val touchpoint: Touchpoint? = null,
    val thinstance: ThinstanceId? = null,
    val apiKey: ApiKey? = null,
    val sharedSecret: SharedSecret? = null,
    val userId: UserId? = null
)
