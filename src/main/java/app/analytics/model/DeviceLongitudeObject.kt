/*
 * Wraps a longitude Float that serializes as the bare number, with no range check.
 */
package app.analytics.model

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class DeviceLongitudeObject(private val value: Float)
