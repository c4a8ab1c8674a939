/*
 * Adds typed lookups on a nullable service locator for the legacy services and the legacy
 * notification manager. Each property yields null when the receiver is null or when the located
 * value is not of the expected type.
 */
package com.zalbetia.mxo.internal.services

import android.app.Activity
import app.interaction.exchange.TagStore
import app.interaction.exchange.ViewTagStore
import com.zalbetia.mxo.internal.legacy.ActivityLifecycleTracker
import com.zalbetia.mxo.internal.legacy.LegacyNotificationManager

public val ServiceLocator?.interactionsRuntimeWebCache: TagStore?
    get() = this?.locate(ServiceLocatorKeyLegacy.LEGACY_INTERACTIONS_RUNTIME_WEB_CACHE) as? TagStore

/**
 * This lookup and the on-screen one pass false as a second argument to locate, unlike the others.
 */
public val ServiceLocator?.legacyAllInteractions: ViewTagStore?
    get() = this?.locate(ServiceLocatorKeyLegacy.LEGACY_ALL_INTERACTIONS, false) as? ViewTagStore

public val ServiceLocator?.legacyOnScreenInteractions: ViewTagStore?
    get() = this?.locate(ServiceLocatorKeyLegacy.LEGACY_ONSCREEN_INTERACTIONS, false) as? ViewTagStore

public val ServiceLocator?.legacyOnScreenInteractionsManager: MutableMap<Activity, ViewTagStore>?
    get() = this?.locate(ServiceLocatorKeyLegacy.LEGACY_ONSCREEN_INTERACTIONS_MANAGER) as? MutableMap<Activity, ViewTagStore>

/**
 * The notification manager is looked up under an optimization key, not a legacy key.
 */
public val ServiceLocator?.optimizationLegacyNotificationManager: LegacyNotificationManager?
    get() = this?.locate(ServiceLocatorKeyOptimization.OPTIMIZATION_LEGACY_NOTIFICATION_MANAGER) as? LegacyNotificationManager

public val ServiceLocator?.legacyContext: ActivityLifecycleTracker?
    get() = this?.locate(ServiceLocatorKeyLegacy.LEGACY_MXO_CONTEXT) as? ActivityLifecycleTracker
