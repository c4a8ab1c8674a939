package com.zalbetia.mxo.internal.runtime.interaction

import app.interaction.exchange.BrandInteractionData
import app.interaction.exchange.CustomerInteractionData

/**
 * The immutable interaction state.
 *
 * @property lastInteractionData The most recent [CustomerInteractionData] and the [BrandInteractionData] associated to it.
 */
internal data class InteractionState(
    val lastInteractionData: Pair<CustomerInteractionData, BrandInteractionData>? = null
)
