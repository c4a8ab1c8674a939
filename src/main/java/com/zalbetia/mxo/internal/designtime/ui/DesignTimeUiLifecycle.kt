package com.zalbetia.mxo.internal.designtime.ui

import android.app.Activity

/**
 * Define the lifecycle methods for DesignTimeUi.
 */
internal interface DesignTimeUiLifecycle {
    /**
     * Attach Activity
     */
    fun attachActivity(activity: Activity)

    /**
     * Ends the lifecycle that attachActivity begins.
     */
    fun destroy()
}
