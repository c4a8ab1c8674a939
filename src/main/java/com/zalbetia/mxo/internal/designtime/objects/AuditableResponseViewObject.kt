/*
 * Sealed base requiring subclasses to expose creator, last modifier and both audit timestamps,
 * each of which may be null.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@Serializable
sealed class AuditableResponseViewObject : ResponseViewObject() {
    abstract val createdBy: UserViewObject?
    abstract val lastModifiedBy: UserViewObject?
    abstract val lastModifiedDate: LastModifiedDateObject?
    abstract val createdDate: CreatedDateObject?
}
