package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Encoded as the bare string; the serial name stays the same if the class is renamed.
 */
@Serializable
@SerialName("r8.q")
@JvmInline
public value class DeviceTypeObject(public val value: String) {
    public override fun toString(): String {
        /* The DeviceTypeObject-specific implementation of 'toString'. It overrides the common implementation. */
        return "DeviceTypeObject(value=${this.value})"
    }
}
