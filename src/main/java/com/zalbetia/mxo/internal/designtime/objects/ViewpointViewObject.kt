/*
 * Holds a viewpoint's audit, publication and identity fields as a kotlinx-serializable subtype of
 * ReleasableResponseViewObject, overriding its members with defaults.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input may omit any field: missing ones become null, and
 * isPublished becomes a new PublishedObject().
 */
@Serializable
data class ViewpointViewObject(
    override val lastModifiedBy: UserViewObject? = null,
    override val lastModifiedDate: LastModifiedDateObject? = null,
    override val createdBy: UserViewObject? = null,
    override val createdDate: CreatedDateObject? = null,
    override val isPublished: PublishedObject = PublishedObject(),
    override val publishedState: PublishedStateObject? = null,
    override val id: StringIdObject? = null,
    override val name: NameObject? = null,
) : ReleasableResponseViewObject()
