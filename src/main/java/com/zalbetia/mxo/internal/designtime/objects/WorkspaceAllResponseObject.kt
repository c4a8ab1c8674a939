/*
 * Serializable response whose payload type is fixed to WorkspaceAllResponseData through the
 * ResponseObject type argument.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/**
 * Every overridden property defaults to null, so decoding still succeeds when any field is missing
 * from the input.
 */
@Serializable
data class WorkspaceAllResponseObject(
    override val status: StatusObject? = null,
    override val messageI18nKey: MessageI18nKeyObject? = null,
    override val messageI18nKeyParams: List<MessageI18nKeyParamObject>? = null,
    override val message: MessageObject? = null,
    override val uuid: UuidObject? = null,
    override val success: SuccessObject? = null,
    override val data: WorkspaceAllResponseData? = null,
) : ResponseObject<WorkspaceAllResponseData?>()
