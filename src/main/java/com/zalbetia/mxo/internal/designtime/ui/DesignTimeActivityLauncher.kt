/*
 * Builds a thunk that looks up the platform Context in the service locator and starts
 * DesignTimeActivity from it, optionally asking the activity to present itself as a dialog.
 */
package com.zalbetia.mxo.internal.designtime.ui

import android.content.Context
import android.content.Intent
import app.store.MapState
import app.thunk.ThunkAction
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyPhoneConfiguration

/**
 * Starts the design-time activity from the context the SDK was given.
 */
internal object DesignTimeActivityLauncher {
    fun launcher(addExtra: Boolean = false): ThunkAction<MapState> {
        return ThunkAction<MapState> { serviceLocator, _, _ ->
            serviceLocator.let { locator ->
                val context = locator.locate(ServiceLocatorKeyPhoneConfiguration.PHONE_CONFIGURATION_CONTEXT) as? Context

                // If the locator holds no Context, or holds some other type, nothing is started.
                context?.let {
                    val intent = Intent(it, DesignTimeActivity::class.java)
                    // NEW_TASK is needed because the context may not be an Activity.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    if (addExtra) {
                        intent.putExtra(DesignTimeActivity.EXTRA_PRESENT_AS_DIALOG_KEY, true)
                    }
                    it.startActivity(intent)
                }
            }
        }
    }
}
