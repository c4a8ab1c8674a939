package app.optimization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents a message to be rendered on screen.
 *
 * @property text The content of the message to be rendered.
 * @property textSize The size of the text to be rendered. The default text-size is 12.
 * @property textColorInHex The color (in hex) of the text to be rendered. The default color is
 * #000000.
 * @constructor Creates a message to render on the screen.
 */
@Serializable
@SerialName("o8.e")
data class OptimizationMessage(
  val text: String = "",
  @SerialName("text-size")
  val textSize: Int = 12,
  @SerialName("text-color")
  val textColorInHex: String = "#000000"
)
