/*
 * Serializable mini-notification markup holding a message, an optional image, a hex background
 * colour and a display time, with hyphenated JSON keys for the last two. The raw type string backs
 * getTypeName, while parsedType maps it lazily onto an enum.
 */
package app.drarevan

import app.optimization.OptimizationImage
import app.optimization.OptimizationMessage
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("a8.o")
public data class DrareVanMiniNotificationAssetMarkup(
    private val type: String = "mini-bottom",
    public val message: OptimizationMessage = OptimizationMessage(),
    public val image: OptimizationImage? = null,
    @SerialName("background-color")
    public val backgroundColorInHex: String = "#FFFFFF",
    @SerialName("presentation-time")
    public val presentationTimeInMilliseconds: Int = 6000,
) : AssetMarkup() {
    override fun getTypeName(): String = type

    /**
     * Computed once, on first access; an unrecognised type such as "mini-side" yields BOTTOM here,
     * while getTypeName still returns "mini-side".
     */
    public val parsedType: MiniNotificationType by lazy { MiniNotificationType.fromValue(type) }

    public enum class MiniNotificationType(public val value: String) {
        TOP("mini-top"),
        BOTTOM("mini-bottom"),
        INLINE("mini-inline"),
        ;

        public companion object {
            // Unknown or missing values fall back to BOTTOM.
            public fun fromValue(value: String?): MiniNotificationType =
                MiniNotificationType.values().firstOrNull { it.value == value } ?: BOTTOM
        }
    }
}
