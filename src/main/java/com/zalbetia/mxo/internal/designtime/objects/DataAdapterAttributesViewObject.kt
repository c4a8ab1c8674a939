/*
 * Holds attribute view objects under the serialized key items; when the key is missing, decoding
 * yields an empty list.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DataAdapterAttributesViewObject(
    @SerialName("items")
    val attributes: List<DataAdapterAttributeViewObject> = emptyList(),
)
