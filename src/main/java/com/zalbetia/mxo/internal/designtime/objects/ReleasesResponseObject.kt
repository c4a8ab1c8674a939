/*
 * Models a serializable response that carries a list of ReleaseViewObject entries as its data,
 * fixing ResponseObject's payload type to that list.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so keys absent from the input decode as null.
 */
@Serializable
data class ReleasesResponseObject(
    override val status: StatusObject? = null,
    override val messageI18nKey: MessageI18nKeyObject? = null,
    override val messageI18nKeyParams: List<MessageI18nKeyParamObject>? = null,
    override val message: MessageObject? = null,
    override val uuid: UuidObject? = null,
    override val success: SuccessObject? = null,
    override val data: List<ReleaseViewObject>? = null
) : ResponseObject<List<ReleaseViewObject>>()
