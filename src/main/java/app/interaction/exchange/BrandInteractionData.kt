/*
 * Models every outcome of exchanging interaction data as one serializable sealed hierarchy. Four
 * success variants under SuccessData carry the Interaction and TransactionId. The failure and skip
 * outcomes also implement LogRecord, so the result itself supplies a tag, message, level,
 * component and number. Each subclass has its own SerialName, which kotlinx.serialization writes
 * as the type discriminator when a BrandInteractionData is encoded polymorphically, so changing
 * any of these strings stops earlier encoded values from decoding. Callers tell outcomes apart
 * with a when over the sealed subclasses.
 */
package app.interaction.exchange

import app.diagnostics.UrlLogEvent
import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord
import app.optimization.OptimizationPoint
import app.runtime.TransactionId
import app.serialization.ThrowableSerializer
import app.state.effects.Id
import app.capture2.CaptureAttributePoint
import capture.activity.CaptureActivityPoint
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sealed class representing all possible interaction request results.
 */
@Serializable
@SerialName("f8.a")
sealed class BrandInteractionData : Id {

    /**
     * Intermediate sealed parent, so callers can match every success at once and read interaction
     * and tid without knowing which of the four variants arrived.
     */
    @Serializable
    @SerialName("com.zalbetia.mxo.internal.runtime.interaction.BrandInteractionData.SuccessData")
    sealed class SuccessData : BrandInteractionData() {
        abstract val interaction: Interaction
        abstract val tid: TransactionId
    }

    /**
     * This is the only success variant that carries point sets. Each set defaults to empty, so
     * input that lacks those fields decodes to empty sets instead of failing.
     */
    @Serializable
    @SerialName("com.zalbetia.mxo.internal.runtime.interaction.BrandInteractionData.SuccessInteractionData")
    data class SuccessInteractionData(
        override val interaction: Interaction,
        override val tid: TransactionId,
        val captureAttributePoints: Set<CaptureAttributePoint> = emptySet(),
        val captureActivityPoints: Set<CaptureActivityPoint> = emptySet(),
        val optimizationPoints: Set<OptimizationPoint> = emptySet(),
    ) : SuccessData()

    /**
     * The properties and delayed variants add no fields and differ from one another only by type
     * and SerialName, so the subclass itself is the whole signal.
     */
    @Serializable
    @SerialName("com.zalbetia.mxo.internal.runtime.interaction.BrandInteractionData.SuccessPropertiesData")
    data class SuccessPropertiesData(
        override val interaction: Interaction,
        override val tid: TransactionId,
    ) : SuccessData()

    @Serializable
    @SerialName("com.zalbetia.mxo.internal.runtime.interaction.BrandInteractionData.SuccessDelayedInteractionData")
    data class SuccessDelayedInteractionData(
        override val interaction: Interaction,
        override val tid: TransactionId,
    ) : SuccessData()

    @Serializable
    @SerialName("com.zalbetia.mxo.internal.runtime.interaction.BrandInteractionData.SuccessDelayedPropertiesData")
    data class SuccessDelayedPropertiesData(
        override val interaction: Interaction,
        override val tid: TransactionId,
    ) : SuccessData()

    /**
     * Throwable has no built-in kotlinx serializer, so ThrowableSerializer encodes it. Because the
     * property is private, the cause reaches callers only through message, equality and the
     * generated toString.
     */
    @Serializable
    @SerialName("com.zalbetia.mxo.internal.runtime.interaction.BrandInteractionData.FailureData")
    data class FailureData(
        @Serializable(with = ThrowableSerializer::class)
        private val throwable: Throwable? = null,
    ) : BrandInteractionData(), LogRecord {

        override val tag: String get() = "BrandInteractionData.FailureData"
        // If throwable is null, or its message is null, the template prints the literal text null,
        // giving "There was an error exchanging interaction data: null".
        override val message: String get() = "There was an error exchanging interaction data: ${throwable?.message}"
        override val level: LogLevel get() = LogLevel.ERROR
        override val component: Component get() = Component.INTERACTION
        // Codes run in order from 24300 to 24307 across these records, except OptOutData, which
        // reuses the number from UrlLogEvent.OPTED_OUT.
        override val number: Int get() = 24300
    }

    /**
     * This is an object, so every communication failure is the same instance and equality is
     * identity.
     */
    @Serializable
    @SerialName("com.zalbetia.mxo.internal.runtime.interaction.BrandInteractionData.CommunicationFailure")
    object CommunicationFailure : BrandInteractionData(), LogRecord {

        override val tag: String get() = "BrandInteractionData.CommunicationFailure"
        override val message: String get() = "There was an error exchanging interaction data with MXO. Contact Support."
        override val level: LogLevel get() = LogLevel.ERROR
        override val component: Component get() = Component.INTERACTION
        override val number: Int get() = 24301

        /**
         * Gives the simple name plus the decimal hashCode, for example CommunicationFailure@12345.
         * MissingData, DelayData and OptOutData do the same, while NotInInteractionMapData and
         * DisabledData keep the inherited toString.
         */
        override fun toString(): String = "CommunicationFailure@${hashCode()}"
    }

    @Serializable
    @SerialName("com.zalbetia.mxo.internal.runtime.interaction.BrandInteractionData.MissingData")
    object MissingData : BrandInteractionData(), LogRecord {

        override val tag: String get() = "BrandInteractionData.MissingData"
        override val message: String get() = "MXO responded to an interaction exchange with no data. Contact Support."
        override val level: LogLevel get() = LogLevel.ERROR
        override val component: Component get() = Component.INTERACTION
        override val number: Int get() = 24302

        override fun toString(): String = "MissingData@${hashCode()}"
    }

    /**
     * interaction is private and surfaces only through the message, which reads its uri. Equality
     * between two values still compares it, since it is a constructor property of a data class.
     */
    @Serializable
    @SerialName("com.zalbetia.mxo.internal.runtime.interaction.BrandInteractionData.UnknownInteractionData")
    data class UnknownInteractionData(
        private val interaction: Interaction,
    ) : BrandInteractionData(), LogRecord {

        override val tag: String get() = "BrandInteractionData.UnknownInteractionData"
        override val message: String get() = "MXO responded that it does not know interaction: ${interaction.uri}."
        override val level: LogLevel get() = LogLevel.ERROR
        override val component: Component get() = Component.INTERACTION
        override val number: Int get() = 24303
    }

    /**
     * Same shape as UnknownInteractionData but a separate type, so callers can tell an unknown
     * touchpoint from an unknown interaction.
     */
    @Serializable
    @SerialName("com.zalbetia.mxo.internal.runtime.interaction.BrandInteractionData.UnknownTouchpointData")
    data class UnknownTouchpointData(
        private val interaction: Interaction,
    ) : BrandInteractionData(), LogRecord {

        override val tag: String get() = "BrandInteractionData.UnknownTouchpointData"
        override val message: String get() = "MXO responded that it does not know the touchpoint for interaction: ${interaction.uri}."
        override val level: LogLevel get() = LogLevel.ERROR
        override val component: Component get() = Component.INTERACTION
        override val number: Int get() = 24304
    }

    /**
     * This and the objects below log at WARN instead of ERROR, because their messages report a
     * delayed or skipped exchange rather than an error reply.
     */
    @Serializable
    @SerialName("com.zalbetia.mxo.internal.runtime.interaction.BrandInteractionData.DelayData")
    object DelayData : BrandInteractionData(), LogRecord {

        override val tag: String get() = "BrandInteractionData.DelayData"
        override val message: String get() = "MXO SDK delayed sending data due to being offline or in invalid configuration."
        override val level: LogLevel get() = LogLevel.WARN
        override val component: Component get() = Component.INTERACTION
        override val number: Int get() = 24305

        override fun toString(): String = "DelayData@${hashCode()}"
    }

    @Serializable
    @SerialName("com.zalbetia.mxo.internal.runtime.interaction.BrandInteractionData.OptOutData")
    object OptOutData : BrandInteractionData(), LogRecord {

        /**
         * Tag, message and number are read from UrlLogEvent.OPTED_OUT so this record matches that
         * event, while level and component are still fixed here.
         */
        override val tag: String get() = UrlLogEvent.OPTED_OUT.tag
        override val message: String get() = UrlLogEvent.OPTED_OUT.message
        override val level: LogLevel get() = LogLevel.WARN
        override val component: Component get() = Component.INTERACTION
        override val number: Int get() = UrlLogEvent.OPTED_OUT.number

        override fun toString(): String = "OptOutData@${hashCode()}"
    }

    /**
     * Carries no interaction, so its message cannot name which interaction was absent from the
     * map.
     */
    @Serializable
    @SerialName("com.zalbetia.mxo.internal.runtime.interaction.BrandInteractionData.NotInInteractionMapData")
    object NotInInteractionMapData : BrandInteractionData(), LogRecord {

        override val tag: String get() = "BrandInteractionData.NotInInteractionMapData"
        override val message: String get() = "Interaction is not in interaction map."
        override val level: LogLevel get() = LogLevel.WARN
        override val component: Component get() = Component.INTERACTION
        override val number: Int get() = 24306
    }

    /**
     * Holds the last code, 24307. Adding an outcome means a new subclass with a unique SerialName,
     * and every exhaustive when over BrandInteractionData must then handle it.
     */
    @Serializable
    @SerialName("com.zalbetia.mxo.internal.runtime.interaction.BrandInteractionData.DisabledData")
    object DisabledData : BrandInteractionData(), LogRecord {

        override val tag: String get() = "BrandInteractionData.DisabledData"
        override val message: String get() = "Automatic Interaction Tracking is disabled."
        override val level: LogLevel get() = LogLevel.WARN
        override val component: Component get() = Component.INTERACTION
        override val number: Int get() = 24307
    }
}
