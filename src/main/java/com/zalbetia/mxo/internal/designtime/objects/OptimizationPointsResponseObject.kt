/*
 * Models a response whose payload is a set of optimization point views, typing the shared
 * ResponseObject fields for that payload.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so decoding accepts input with any key absent.
 */
@Serializable
data class OptimizationPointsResponseObject(
  override val status: StatusObject? = null,
  override val messageI18nKey: MessageI18nKeyObject? = null,
  override val messageI18nKeyParams: List<MessageI18nKeyParamObject>? = null,
  override val message: MessageObject? = null,
  override val uuid: UuidObject? = null,
  override val success: SuccessObject? = null,
  override val data: Set<OptimizationPointViewObject>? = null
) : ResponseObject<Set<OptimizationPointViewObject>>()
