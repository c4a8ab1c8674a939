/*
 * Defines a sealed, kotlinx-serializable pair of data classes that carry an interaction together
 * with its device information, timestamp, optional configuration and customer keys, and an
 * automatic flag. Both variants declare the same fields. They differ only in whether properties
 * may be null. The id is never encoded, so it is only set on instances built in memory.
 */
package app.interaction.exchange

import app.config.SiteKey
import app.config.Thinstance
import app.config.Touchpoint
import app.runtime.CustomerKey
import app.runtime.CustomerKeyName
import app.device.DeviceInformation
import app.serialization.DateSerializer
import app.state.effects.Id
import app.state.effects.Identifiable
import com.zalbetia.mxo.internal.runtime.Properties
import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Being sealed lets kotlinx.serialization encode either subclass polymorphically, tagging it with
 * its SerialName so decoding picks the right variant; changing those strings stops data encoded
 * under the old names from decoding.
 */
@Serializable
sealed class DelayedCustomerInteractionEntity : Identifiable {

    /**
     * Both subclasses default this to the moment the instance is constructed and encode it through
     * DateSerializer.
     */
    abstract val timestamp: Date
    abstract val interaction: Interaction
    abstract val deviceInformation: DeviceInformation
    /**
     * Nullable here but non-null in DelayedPropertiesEntity, so code that matches on that subclass
     * can read it without a null check.
     */
    abstract val properties: Properties?
    abstract val thinstance: Thinstance?
    abstract val touchpoint: Touchpoint?
    abstract val sitekey: SiteKey?
    abstract val customerKey: CustomerKey?
    abstract val customerKeyName: CustomerKeyName?
    abstract val isAutomatic: Boolean

    /**
     * Variant in which properties is optional and defaults to null.
     */
    @Serializable
    @SerialName("com.zalbetia.mxo.internal.runtime.interaction.DelayedCustomerInteractionEntity.DelayedInteractionEntity")
    data class DelayedInteractionEntity(
        // Not serialized; decoded entities have no id.
        @Transient
        override val id: Id? = null,

        @Serializable(with = DateSerializer::class)
        override val timestamp: Date = Date(),

        override val interaction: Interaction,

        override val deviceInformation: DeviceInformation,
        override val properties: Properties? = null,
        override val thinstance: Thinstance? = null,
        override val touchpoint: Touchpoint? = null,
        override val sitekey: SiteKey? = null,
        override val customerKey: CustomerKey? = null,
        override val customerKeyName: CustomerKeyName? = null,
        override val isAutomatic: Boolean = true,
    ) : DelayedCustomerInteractionEntity()

    /**
     * Variant that requires properties both when constructed and when decoded, because that
     * parameter has no default.
     */
    @Serializable
    @SerialName("com.zalbetia.mxo.internal.runtime.interaction.DelayedCustomerInteractionEntity.DelayedPropertiesEntity")
    data class DelayedPropertiesEntity(
        // Not serialized; decoded entities have no id.
        @Transient
        override val id: Id? = null,

        @Serializable(with = DateSerializer::class)
        override val timestamp: Date = Date(),

        override val interaction: Interaction,

        override val deviceInformation: DeviceInformation,
        override val properties: Properties,
        override val thinstance: Thinstance? = null,
        override val touchpoint: Touchpoint? = null,
        override val sitekey: SiteKey? = null,
        override val customerKey: CustomerKey? = null,
        override val customerKeyName: CustomerKeyName? = null,
        override val isAutomatic: Boolean = true,
    ) : DelayedCustomerInteractionEntity()
}
