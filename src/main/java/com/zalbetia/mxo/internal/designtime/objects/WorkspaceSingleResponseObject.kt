/*
 * Serializable response whose data payload is a list of workspace views; it overrides seven
 * properties from ResponseObject, each nullable.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/**
 * Each property defaults to null, so kotlinx.serialization can decode input that leaves out any of
 * them.
 */
@Serializable
data class WorkspaceSingleResponseObject(
  override val status: StatusObject? = null,
  override val messageI18nKey: MessageI18nKeyObject? = null,
  override val messageI18nKeyParams: List<MessageI18nKeyParamObject>? = null,
  override val message: MessageObject? = null,
  override val uuid: UuidObject? = null,
  override val success: SuccessObject? = null,
  override val data: List<WorkspaceViewObject>? = null
) : ResponseObject<List<WorkspaceViewObject>>()
