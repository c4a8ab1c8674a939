package com.zalbetia.mxo.internal.activitylifecycle

import activitylifecycle.ActivityInfo
import activitylifecycle.AppBackgroundState
import android.app.Activity
import java.lang.ref.WeakReference

/** The store's activity lifecycle slice: the current and last resumed activity and the background state. */
data class ActivityLifecycleState(
    val activityInfo: ActivityInfo? = null,
    val lastActivityInfo: ActivityInfo? = null,
    val activityReference: WeakReference<Activity>? = null,
    val appBackgroundState: AppBackgroundState = AppBackgroundState(),
)
