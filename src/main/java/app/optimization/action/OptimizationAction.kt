package app.optimization.action

import app.drarevan.Asset
import app.drarevan.MarkupPayload
import kotlinx.serialization.Serializable
import proposition.Proposition

/**
 * One action of an optimization's structured data: the markup that a notification is made from, and the
 * named asset and proposition that an interaction response hands on.
 */
@Serializable
class OptimizationAction internal constructor(
    val markup: MarkupPayload,
    val name: String? = null,
    val asset: Asset? = null,
    internal val proposition: Proposition? = null,
)
