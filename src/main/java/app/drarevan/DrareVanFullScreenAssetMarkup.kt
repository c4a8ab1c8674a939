/*
 * Serializable full-screen asset markup with an optional image; getTypeName returns the private
 * type field, which starts as "full".
 */
package app.drarevan

import app.optimization.OptimizationImage
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("a8.n")
/**
 * DrareVanFullScreenAssetMarkup describes a full screen asset.
 */
public data class DrareVanFullScreenAssetMarkup(public val image: OptimizationImage? = null) :
    AssetMarkup() {
    private val type: String = "full"

    override fun getTypeName(): String = type
}
