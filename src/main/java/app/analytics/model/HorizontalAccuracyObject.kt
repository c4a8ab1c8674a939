package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Encoded as a bare float number.
 */
@Serializable
@SerialName("r8.t")
@JvmInline
public value class HorizontalAccuracyObject(public val value: Float) {
    /**
     * For example, 5.0f prints HorizontalAccuracyObject(value=5.0).
     */
    public override fun toString(): String {
        /* The HorizontalAccuracyObject-specific implementation of 'toString'. It overrides the common implementation. */
        return "HorizontalAccuracyObject(value=${this.value})"
    }
}
