/*
 * Defines the shared shape of serializable responses: status, message fields, uuid, success and a
 * payload typed by T.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/**
 * Because the class is sealed, its subclasses must sit in this same package and module.
 */
@Serializable
sealed class ResponseObject<T> {
    abstract val status: StatusObject?
    abstract val messageI18nKey: MessageI18nKeyObject?
    abstract val messageI18nKeyParams: List<MessageI18nKeyParamObject>?
    abstract val message: MessageObject?
    abstract val uuid: UuidObject?
    abstract val data: T?
    abstract val success: SuccessObject?
}
