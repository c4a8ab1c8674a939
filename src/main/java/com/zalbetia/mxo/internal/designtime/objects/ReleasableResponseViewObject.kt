package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/**
 * Holds no state of its own; each subclass must supply both publish fields.
 */
@Serializable
abstract class ReleasableResponseViewObject : AuditableResponseViewObject() {

    /**
     * Describes the published state of the response
     */
    abstract val publishedState: PublishedStateObject?

    /**
     * Describes if the response is marked as published or not
     */
    abstract val isPublished: PublishedObject?
}
