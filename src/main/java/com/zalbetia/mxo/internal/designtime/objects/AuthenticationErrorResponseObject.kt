/*
 * Pairs an authentication error with its description for serialization.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields default to null, so either key may be absent when decoding.
 */
@Serializable
data class AuthenticationErrorResponseObject(
    val error: AuthenticationErrorObject? = null,
    @SerialName("error_description") val errorDescription: AuthenticationErrorDescriptionObject? = null,
)
