/*
 * Describes the decoded response envelope whose data payload is an OptimizationPointViewObject;
 * each property defaults to null, so keys missing from the serialized input still decode.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/**
 * The overrides bind the generic ResponseObject contract to this single payload type.
 */
@Serializable
data class OptimizationPointResponseObject(
    override val status: StatusObject? = null,
    override val messageI18nKey: MessageI18nKeyObject? = null,
    override val messageI18nKeyParams: List<MessageI18nKeyParamObject>? = null,
    override val message: MessageObject? = null,
    override val uuid: UuidObject? = null,
    override val success: SuccessObject? = null,
    override val data: OptimizationPointViewObject? = null,
) : ResponseObject<OptimizationPointViewObject>()
