/*
 * Serializable channels, each carrying a display string; kotlinx.serialization encodes the
 * constant name, not value.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@Serializable
enum class ChannelObject(val value: String) {
    WEB("Web"),
    MOBILE("Mobile"),
    ASSISTED("Assisted"),
    SOCIAL("Social"),
    PHYSICAL("Physical"),
    OUTBOUND("Outbound");
}
