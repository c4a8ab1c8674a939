package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/**
 * Base class for the response view objects.
 */
@Serializable
sealed class ResponseViewObject {
    /**
     * Every subclass must supply both; being sealed, serialization covers only subclasses in this
     * module.
     */
    abstract val id: StringIdObject?
    abstract val name: NameObject?
}
