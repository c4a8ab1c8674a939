package app.analytics.model

import app.serialization.DateSerializer
import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The date is encoded only through DateSerializer; the value class adds no wrapping level.
 */
@Serializable
@SerialName("r8.t0")
@JvmInline
public value class TimeStampObject(
    @Serializable(with = DateSerializer::class) public val value: Date
) {
    public override fun toString(): String {
        /* The TimeStampObject-specific implementation of 'toString'. It overrides the common implementation. */
        return "TimeStampObject(value=${this.value})"
    }
}
