/*
 * Holds a serializable workspace view: every nested object defaults to null except adminRole, and
 * the id, name and audit fields override those of AuditableResponseViewObject.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/**
 * When decoding, fields missing from the input take these defaults, so adminRole is never null.
 */
@Serializable
data class WorkspaceViewObject(
  val controlGroup: ControlGroupObject? = null,
  val sitekey: SiteKeyObject? = null,
  val adminRole: AdminRoleObject = AdminRoleObject(),
  val defaultControlGroup: ControlGroupObject? = null,
  val sites: List<TouchpointViewObject>? = null,
  override val id: StringIdObject? = null,
  override val name: NameObject? = null,
  override val lastModifiedBy: UserViewObject? = null,
  override val lastModifiedDate: LastModifiedDateObject? = null,
  override val createdBy: UserViewObject? = null,
  override val createdDate: CreatedDateObject? = null
) : AuditableResponseViewObject()
