/*
 * Holds the optional SDK configuration values, each nullable and defaulting to null, so any subset
 * can be filled in by copying the state.
 */
package com.zalbetia.mxo.internal.designtime.sdkconfig.state

import app.config.ApiKey
import app.config.SharedSecret
import app.config.SiteKey
import app.config.Thinstance
import app.config.Touchpoint
import app.config.UserId

data class SdkConfigState(
    val siteKey: SiteKey? = null,
    val touchpoint: Touchpoint? = null,
    val thinstance: Thinstance? = null,
    val apiKey: ApiKey? = null,
    val sharedSecret: SharedSecret? = null,
    val userId: UserId? = null
)
