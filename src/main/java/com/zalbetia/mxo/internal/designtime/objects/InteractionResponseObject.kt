/*
 * Response record that overrides the ResponseObject fields with nullable wrapper types and fixes
 * its data payload as InteractionConfigurationViewObject; kotlinx.serialization generates its
 * encoding, and every field accepts null.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@Serializable
data class InteractionResponseObject(
    override val status: StatusObject?,
    override val messageI18nKey: MessageI18nKeyObject?,
    override val messageI18nKeyParams: List<MessageI18nKeyParamObject>?,
    override val message: MessageObject?,
    override val uuid: UuidObject?,
    override val success: SuccessObject?,
    override val data: InteractionConfigurationViewObject?
) : ResponseObject<InteractionConfigurationViewObject>()
