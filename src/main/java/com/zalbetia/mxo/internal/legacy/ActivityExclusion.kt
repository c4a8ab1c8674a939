@file:JvmName("InteractionResult")

package com.zalbetia.mxo.internal.legacy

import android.app.Activity

/** The package of the SDK's own screens. */
private const val SDK_PACKAGE = "com.zalbetia.mxo."

/**
 * True for the SDK's own screens (the design-time activity): their lifecycle is neither recorded
 * in the store nor tracked for interactions.
 */
fun isExcluded(activity: Activity): Boolean = activity.javaClass.name.startsWith(SDK_PACKAGE)
