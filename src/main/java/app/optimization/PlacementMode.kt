/*
 * Each constant serializes with a value equal to its name.
 */
package app.optimization

import kotlinx.serialization.Serializable

@Serializable
enum class PlacementMode(val value: String) {
    BEFORE("BEFORE"),
    AFTER("AFTER"),
    REPLACE("REPLACE"),
}
