package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization accepts input missing any field. Only
 * isPublished is non-null; it falls back to PublishedObject() instead of null.
 */
@Serializable
data class TouchpointViewObject(
    /**
     * The channel's base url.
     */
    val baseUrl: BaseUrlObject? = null,

    /**
     * The channel tied to this touchpoint.
     */
    val channel: ChannelObject? = null,

    override val lastModifiedBy: UserViewObject? = null,
    override val lastModifiedDate: LastModifiedDateObject? = null,
    override val isPublished: PublishedObject = PublishedObject(),
    override val publishedState: PublishedStateObject? = null,

    /**
     * The ID of the object.
     */
    override val id: StringIdObject? = null,

    /**
     * The name of the object.
     */
    override val name: NameObject? = null,

    override val createdBy: UserViewObject? = null,
    override val createdDate: CreatedDateObject? = null
) : ReleasableResponseViewObject()
