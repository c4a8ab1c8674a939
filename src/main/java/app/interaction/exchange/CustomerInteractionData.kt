package app.interaction.exchange

import app.config.SiteKey
import app.device.DeviceInformation
import app.runtime.CustomerKey
import app.runtime.CustomerKeyName
import app.runtime.TransactionId as Tid
import app.serialization.DateSerializer
import app.state.effects.Id
import com.zalbetia.mxo.internal.runtime.Properties
import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("f8.b")
public sealed class CustomerInteractionData : Id {
    /**
     * This is nullable here, but both properties subclasses narrow it to a non-null Properties.
     * Code holding only the base type must still handle null, because the two interaction
     * subclasses default it to null.
     */
    public abstract val properties: Properties?
    public abstract val interaction: Interaction
    /**
     * Interaction, sitekey and deviceInformation have no default in any subclass, so every variant
     * must supply them. Tid, releaseId, customerKey and customerKeyName are declared separately on
     * each subclass with a null default, so reading them requires a cast to the concrete type. The
     * delayed variants require dateOfInteraction. The realtime interaction variant only takes an
     * optional overrideDateOfInteraction.
     */
    public abstract val sitekey: SiteKey
    public abstract val deviceInformation: DeviceInformation
    
    /**
     * Indicates if the interaction data was sent automatically.
     */
    public abstract val isAutomatic: kotlin.Boolean
    
    /**
     * Represents customer interaction data that is delayed.
     *
     * @param interaction the interaction that the customer performed
     * @param sitekey the sitekey that the interaction belongs to
     * @param dateOfInteraction the date the customer performed the interaction
     * @param deviceInformation the associated device
     * @param properties the optional customer properties
     * @param releaseId the optional release id reference
     */
    @Serializable
    @SerialName("com.zalbetia.mxo.internal.runtime.interaction.CustomerInteractionData.DelayedCustomerInteractionData")
    public data class DelayedCustomerInteractionData public constructor(
      override val interaction: Interaction,
      override val sitekey: SiteKey,
      override val deviceInformation: DeviceInformation,
      @Serializable(with = DateSerializer::class)
      public val dateOfInteraction: Date,
      public val tid: Tid? = null,
      override val properties: Properties? = null,
      public val releaseId: Id? = null,
      public val customerKey: CustomerKey? = null,
      public val customerKeyName: CustomerKeyName? = null,
      
      override val isAutomatic: kotlin.Boolean = true,
    ) : CustomerInteractionData()
    
    /**
     * Represents customer properties data that is delayed.
     *
     * @param properties the customer properties map
     * @param interaction the interaction that the customer performed
     * @param sitekey the sitekey that the interaction belongs to
     * @param dateOfInteraction the date the customer performed the interaction
     * @param deviceInformation the associated device
     * @param releaseId the optional release id reference
     */
    @Serializable
    @SerialName("com.zalbetia.mxo.internal.runtime.interaction.CustomerInteractionData.DelayedCustomerPropertiesData")
    public data class DelayedCustomerPropertiesData public constructor(
      override val interaction: Interaction,
      override val sitekey: SiteKey,
      override val deviceInformation: DeviceInformation,
      override val properties: Properties,
      @Serializable(with = DateSerializer::class)
      public val dateOfInteraction: Date,
      public val tid: Tid? = null,
      public val releaseId: Id? = null,
      public val customerKey: CustomerKey? = null,
      public val customerKeyName: CustomerKeyName? = null,
      
      override val isAutomatic: kotlin.Boolean = true,
    ) : CustomerInteractionData()
    
    /**
     * Represents real-time customer interaction data.
     *
     * @param tid the optional tid
     * @param properties the optional customer properties
     * @param interaction the interaction that the customer performed
     * @param releaseId the optional release id reference
     * @param sitekey the sitekey that the interaction belongs to
     * @param overrideDateOfInteraction optional date of the interaction to use instead of the current one
     * @param deviceInformation the associated device
     */
    @Serializable
    @SerialName("com.zalbetia.mxo.internal.runtime.interaction.CustomerInteractionData.RealtimeCustomerInteractionData")
    public data class RealtimeCustomerInteractionData public constructor(
      override val interaction: Interaction,
      override val sitekey: SiteKey,
      override val deviceInformation: DeviceInformation,
      public val tid: Tid? = null,
      override val properties: Properties? = null,
      public val releaseId: Id? = null,
      public val customerKey: CustomerKey? = null,
      public val customerKeyName: CustomerKeyName? = null,
      @Serializable(with = DateSerializer::class)
      public val overrideDateOfInteraction: Date? = null,
      
      override val isAutomatic: kotlin.Boolean = true,
    ) : CustomerInteractionData()
    
    /**
     * Represents real-time customer properties data.
     *
     * @param properties the customer properties map
     * @param interaction the interaction that the customer performed
     * @param sitekey the sitekey that the interaction belongs to
     * @param deviceInformation the associated device
     * @param releaseId the optional release id reference
     */
    @Serializable
    @SerialName("com.zalbetia.mxo.internal.runtime.interaction.CustomerInteractionData.RealtimeCustomerPropertiesData")
    public data class RealtimeCustomerPropertiesData public constructor(
      override val interaction: Interaction,
      override val sitekey: SiteKey,
      override val deviceInformation: DeviceInformation,
      override val properties: Properties,
      public val tid: Tid? = null,
      public val releaseId: Id? = null,
      public val customerKey: CustomerKey? = null,
      public val customerKeyName: CustomerKeyName? = null,
      
      override val isAutomatic: kotlin.Boolean = true,
    ) : CustomerInteractionData()
}
