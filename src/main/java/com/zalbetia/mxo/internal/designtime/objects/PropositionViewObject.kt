/*
 * Models a proposition as a tree, since children holds nested instances of the same class, and
 * adds code, parent id, path and type to the audit and publishing fields it overrides from
 * ReleasableResponseViewObject.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input missing any field; missing fields become
 * null except isPublished, which gets a new PublishedObject.
 */
@Serializable
data class PropositionViewObject(
    val children: List<PropositionViewObject>? = null,
    val code: CodeObject? = null,
    val parentId: StringIdObject? = null,
    val path: StringPathObject? = null,
    val type: PropositionTypeObject? = null,
    override val lastModifiedBy: UserViewObject? = null,
    override val lastModifiedDate: LastModifiedDateObject? = null,
    override val createdBy: UserViewObject? = null,
    override val createdDate: CreatedDateObject? = null,
    override val isPublished: PublishedObject = PublishedObject(),
    override val publishedState: PublishedStateObject? = null,
    override val id: StringIdObject? = null,
    override val name: NameObject? = null
) : ReleasableResponseViewObject()
