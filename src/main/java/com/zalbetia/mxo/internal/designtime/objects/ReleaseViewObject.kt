/*
 * Holds a release view for serialization: launchpad and live state, an included-item count, and
 * the audit fields that AuditableResponseViewObject declares.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the input decode to empty objects, zero or
 * null.
 */
@Serializable
data class ReleaseViewObject(
    @SerialName("launchpad") val isLaunchpad: LaunchPadObject = LaunchPadObject(),
    @SerialName("live") val isLive: LiveObject = LiveObject(),
    val numItemsIncluded: Int = 0,
    override val id: StringIdObject? = null,
    override val name: NameObject? = null,
    override val lastModifiedBy: UserViewObject? = null,
    override val lastModifiedDate: LastModifiedDateObject? = null,
    override val createdBy: UserViewObject? = null,
    override val createdDate: CreatedDateObject? = null
) : AuditableResponseViewObject()
