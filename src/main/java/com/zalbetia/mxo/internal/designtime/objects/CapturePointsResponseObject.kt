/*
 * Serializable response whose payload is a Set of CapturePointViewObject, so equal elements appear
 * once. Each field overrides a ResponseObject member and defaults to null, letting decoding
 * succeed when keys are absent.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@Serializable
data class CapturePointsResponseObject(
    override val status: StatusObject? = null,
    override val messageI18nKey: MessageI18nKeyObject? = null,
    override val messageI18nKeyParams: List<MessageI18nKeyParamObject>? = null,
    override val message: MessageObject? = null,
    override val uuid: UuidObject? = null,
    override val success: SuccessObject? = null,
    override val data: Set<CapturePointViewObject>? = null
) : ResponseObject<Set<CapturePointViewObject>>()
