/*
 * Holds the serializable view of an Event Type: its life cycle stage and state, its code, and the
 * audit, publishing, id and name values it overrides from ReleasableResponseViewObject.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode input that omits any field;
 * isPublished alone falls back to a new PublishedObject instead of null.
 */
@Serializable
data class EventTypeViewObject(
    val lifeCycleStageId: StringIdObject? = null,
    /**
     * name of the life cycle state of this Event Type
     */
    val lifeCycleStateName: NameObject? = null,

    /**
     * value associated with specific Event Type
     */
    val code: CodeObject? = null,
    override val lastModifiedBy: UserViewObject? = null,
    override val lastModifiedDate: LastModifiedDateObject? = null,
    override val createdBy: UserViewObject? = null,
    override val createdDate: CreatedDateObject? = null,
    override val isPublished: PublishedObject = PublishedObject(),
    override val publishedState: PublishedStateObject? = null,
    override val id: StringIdObject? = null,
    override val name: NameObject? = null
) : ReleasableResponseViewObject()
