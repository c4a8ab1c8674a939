/*
 * Extension that fetches the InteractionElementsPath through a locator that may be null. It
 * returns null when the locator is null or the located entry has another type.
 */
package com.zalbetia.mxo.internal.services

import com.zalbetia.mxo.internal.legacy.InteractionElementsPath
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime.RUNTIME_INTERACTIONS_ELEMENTS_PATH

public fun ServiceLocator?.getRuntimeInteractionElementsPath(): InteractionElementsPath? =
    this?.locate(
        RUNTIME_INTERACTIONS_ELEMENTS_PATH,
        false
    ) as? InteractionElementsPath
