package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable
import java.util.Date

@Serializable
internal sealed class AuditableResponseViewObject : ResponseViewObject() {
    abstract val createdBy: UserViewObject
    abstract val lastModifiedBy: UserViewObject
    abstract val lastModifiedDate: Date
    abstract val createdDate: Date
}
