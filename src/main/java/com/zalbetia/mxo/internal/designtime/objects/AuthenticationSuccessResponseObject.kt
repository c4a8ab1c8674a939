/*
 * Models a successful authentication reply: JSON keys access_token, token_type and expires_in map
 * to camelCase properties, and any absent field decodes as null.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AuthenticationSuccessResponseObject(
    @SerialName("access_token")
    val accessToken: AccessTokenObject? = null,
    @SerialName("token_type")
    val tokenType: TokenTypeObject? = null,
    @SerialName("expires_in")
    val expiresIn: ExpiresInObject? = null,
    val jti: JtiObject? = null
)
