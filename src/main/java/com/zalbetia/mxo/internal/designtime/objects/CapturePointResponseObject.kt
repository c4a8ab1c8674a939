/*
 * Serializable response whose data payload is a CapturePointViewObject; each property overrides a
 * ResponseObject member and defaults to null, so kotlinx serialization treats every key as
 * optional when decoding.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@Serializable
data class CapturePointResponseObject(
    override val status: StatusObject? = null,
    override val messageI18nKey: MessageI18nKeyObject? = null,
    override val messageI18nKeyParams: List<MessageI18nKeyParamObject>? = null,
    override val message: MessageObject? = null,
    override val uuid: UuidObject? = null,
    override val success: SuccessObject? = null,
    override val data: CapturePointViewObject? = null
) : ResponseObject<CapturePointViewObject>()
