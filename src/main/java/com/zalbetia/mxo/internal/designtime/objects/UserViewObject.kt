package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/**
 * An object representing a user's id and name. A user id and a user name are each a wrapper for a
 * string
 */
@Serializable
public data class UserViewObject(
    override val id: StringIdObject? = null,
    override val name: NameObject? = null
) : ResponseViewObject()
