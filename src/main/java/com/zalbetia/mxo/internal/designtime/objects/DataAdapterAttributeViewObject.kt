/*
 * Holds one data adapter attribute as a kotlinx-serializable view object, with child attributes of
 * the same type in a set, so a whole tree of attributes can be decoded. Every field has a default,
 * so a payload that lacks any key still decodes. The audit, publish and identity fields override
 * members inherited from ReleasableResponseViewObject.
 */
package com.zalbetia.mxo.internal.designtime.objects

import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only isEnabled is renamed on the wire, to the key enabled; the other flags keep their property
 * names. Because this is a data class, children with equal fields count as one element in the
 * attributes set.
 */
@Serializable
data class DataAdapterAttributeViewObject(
    val absoluteName: NameObject? = null,
    val alias: NameObject? = null,
    val attributes: Set<DataAdapterAttributeViewObject>? = null,
    val dataType: DataAdapterAttributeTypeObject? = null,
    val defaultValue: AttributeValueObject? = null,
    val description: DescriptionObject? = null,
    val keyApiName: NameObject? = null,
    val possibleValues: Set<PossibleValueObject>? = null,
    val transformationType: TransformationTypeObject? = null,
    val type: DataAdapterAttributeTypeObject? = null,
    @SerialName("enabled") val isEnabled: EnabledObject = EnabledObject(),
    val isDynamic: DynamicObject = DynamicObject(),
    val isDeletable: DeletableObject = DeletableObject(),
    val isModifiable: ModifiableObject = ModifiableObject(),
    override val lastModifiedBy: UserViewObject? = null,
    override val lastModifiedDate: LastModifiedDateObject? = null,
    override val createdBy: UserViewObject? = null,
    override val createdDate: CreatedDateObject? = null,
    override val isPublished: PublishedObject = PublishedObject(),
    override val publishedState: PublishedStateObject? = null,
    override val id: StringIdObject? = null,
    override val name: NameObject? = null,
) : ReleasableResponseViewObject()
