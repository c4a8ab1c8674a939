/*
 * Names four parameter locations, each serialized by its constant name.
 */
package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("r8.i")
public enum class ParameterLocation {
    ATTRIBUTE,
    TEXT,
    VALUE,
    COOKIE,
}
