package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/** Represents a data adapter attribute request. */
@Serializable
data class DataAdapterAttributeRequestObject(
  val name: NameObject,
  val keyApiName: NameObject? = null,
  val transformationType: TransformationTypeObject = TransformationTypeObject.AS_PROVIDED,
  val type: DataAdapterAttributeTypeObject = DataAdapterAttributeTypeObject.ANY,
  val description: DescriptionObject? = null,
)
