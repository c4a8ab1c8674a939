package com.zalbetia.mxo.internal.interactions

import app.interaction2.InteractionConfiguration

/**
 * The store's slice of design-time interaction configurations: those of the current screen last
 * loaded, and whether a fetch runs or failed, an upsert failed, or the on-screen interactions are
 * being updated.
 */
data class InteractionConfigurationState(
    val interactionConfigurations: List<InteractionConfiguration>? = null,
    val isFetching: Boolean = false,
    val isFetchFailed: Boolean = false,
    val isUpsertFailed: Boolean = false,
    val isUpdatingOnScreenInteractions: Boolean = false,
)
