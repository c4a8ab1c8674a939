/*
 * Serializable response envelope whose data slot holds a DataAdapterAttributeViewObject,
 * overriding each field ResponseObject declares.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/**
 * All properties default to null, so decoding accepts input that omits any of them.
 */
@Serializable
data class DataAdapterAttributeResponseObject(

    override val status: StatusObject? = null,

    override val messageI18nKey: MessageI18nKeyObject? = null,

    override val messageI18nKeyParams: List<MessageI18nKeyParamObject>? = null,

    override val message: MessageObject? = null,

    override val uuid: UuidObject? = null,

    override val success: SuccessObject? = null,

    override val data: DataAdapterAttributeViewObject? = null

) : ResponseObject<DataAdapterAttributeViewObject>()
