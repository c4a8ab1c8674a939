package app.optimization.action

import app.drarevan.MarkupPayload
import kotlinx.serialization.Serializable

/**
 * One action of an optimization's structured data: the markup that a notification is made from.
 */
@Serializable
class OptimizationAction(val markup: MarkupPayload)
