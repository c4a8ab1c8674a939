/*
 * Defines a kotlinx-serializable summary record that supplies the audit, publish and identity
 * fields declared on ReleasableResponseViewObject, plus a path, a type and an adapter attribute
 * name.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input with any key missing; isPublished falls
 * back to a default-constructed PublishedObject instead of null, and typeName is read and written
 * under the key "type".
 */
@Serializable
public data class CapturePointSummaryViewObject(
    override val lastModifiedBy: UserViewObject? = null,
    override val lastModifiedDate: LastModifiedDateObject? = null,
    override val createdBy: UserViewObject? = null,
    override val createdDate: CreatedDateObject? = null,
    override val isPublished: PublishedObject = PublishedObject(),
    override val publishedState: PublishedStateObject? = null,
    override val id: StringIdObject? = null,
    override val name: NameObject? = null,
    public val path: StringPathObject? = null,
    @SerialName("type")
    public val typeName: TypeNameObject? = null,
    public val dataAdapterAttributeName: NameObject? = null,
) : ReleasableResponseViewObject()
