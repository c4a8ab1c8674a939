package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so keys missing from the JSON decode as null rather than failing
 * deserialization.
 */
@Serializable
data class OptimizationPointResponseObject(
    actual override val status: StatusObject? = null,
    actual override val messageI18nKey: MessageI18nKeyObject? = null,
    actual override val messageI18nKeyParams: List<MessageI18nKeyParamObject>? = null,
    actual override val message: MessageObject? = null,
    actual override val uuid: UuidObject? = null,
    actual override val success: SuccessObject? = null,
    actual override val data: OptimizationPointViewObject? = null,
) : ResponseObject<OptimizationPointViewObject>()
