/*
 * Describes a response carrying an optional tid and session, plus directive sets, alongside the
 * status fields it overrides from EventBase.
 */
package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent keys decode to null, empty sets or a fresh
 * StatusCodeObject.
 */
@Serializable
@SerialName("r8.v")
class AuthApiResponse(
    val tid: TidObject? = null,
    val session: InteractionSessionObject? = null,
    val trackers: Set<TrackDirectiveObject> = emptySet(),
    val captures: Set<OptimizationDirective> = emptySet(),
    val optimizations: Set<OptimizationDirectiveObject> = emptySet(),
    override val statusMessage: StatusMessageObject? = null,
    override val statusCode: StatusCodeObject = StatusCodeObject(),

    ) : EventBase()
