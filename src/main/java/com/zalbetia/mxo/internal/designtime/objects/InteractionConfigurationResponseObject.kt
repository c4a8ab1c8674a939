/*
 * Serializable response envelope whose data payload is an InteractionConfigurationListViewObject,
 * alongside status, message, i18n key, params, uuid and success overrides from ResponseObject.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so kotlinx.serialization decodes input that omits any field
 * rather than failing.
 */
@Serializable
data class InteractionConfigurationResponseObject(
    override val status: StatusObject? = null,
    override val messageI18nKey: MessageI18nKeyObject? = null,
    override val messageI18nKeyParams: List<MessageI18nKeyParamObject>? = null,
    override val message: MessageObject? = null,
    override val uuid: UuidObject? = null,
    override val success: SuccessObject? = null,
    override val data: InteractionConfigurationListViewObject? = null,
) : ResponseObject<InteractionConfigurationListViewObject>()
