/*
 * Immutable record of an interaction request that kotlinx.serialization can encode and decode.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/**
 * Generated serializer needs every field type to be serializable as well.
 */
@Serializable
data class InteractionRequestObject(
    val touchpointId: StringIdObject,
    val name: NameObject,
    val path: StringPathObject,
    val verifiedIfVisited: Boolean,
)
{

}
