package com.zalbetia.mxo.internal.designtime.objects

/**
 * The OAuth2 grant types the token call sends as `grant_type`.
 */
enum class GrantType(val value: String) {
    CLIENT_CREDENTIALS("client_credentials")
}
