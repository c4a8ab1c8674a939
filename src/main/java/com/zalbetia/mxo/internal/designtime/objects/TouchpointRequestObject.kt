/*
 * Serializable value holding a touchpoint's required name, base URL and channel, plus optional
 * ids.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/**
 * When decoding, a missing trackingId or id falls back to its null default.
 */
@Serializable
data class TouchpointRequestObject(
    val name: NameObject,
    val baseUrl: BaseUrlObject,
    val channel: ChannelObject,
    val trackingId: StringIdObject? = null,
    val id: StringIdObject? = null
)
