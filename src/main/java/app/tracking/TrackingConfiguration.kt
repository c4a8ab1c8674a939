/*
 * Holds four automatic-tracking flags in an immutable object that can only be made through its
 * Builder. The Builder keeps each flag as a nullable Boolean, where null means unset, and build
 * turns every unset flag into false. toBuilder seeds a new Builder from an existing configuration,
 * so a copy with one flag changed is toBuilder, then a with call, then build. Equality and hashing
 * compare the four flags by value.
 */
package app.tracking

import java.util.Objects

/**
 * The constructor is private, so Builder.build is the only way to get an instance.
 */
class TrackingConfiguration private constructor(
    val disableInteractionTracking: Boolean,
    val disableOutboundLinkTracking: Boolean,
    val disableWebViewInteractionTracking: Boolean,
    val usingCustomWebViewClient: Boolean,
) {

    /**
     * Declared with no members; it gives a Companion receiver that extension functions can target.
     */
    companion object

    class Builder private constructor(
        private var disableInteractionTracking: Boolean? = null,
        private var disableOutboundLinkTracking: Boolean? = null,
        private var disableWebViewInteractionTracking: Boolean? = null,
        private var usingCustomWebViewClient: Boolean? = null,
    ) {
        @JvmOverloads constructor(
            configuration: TrackingConfiguration? = null,
        ) : this(
            disableInteractionTracking = configuration?.disableInteractionTracking,
            disableOutboundLinkTracking = configuration?.disableOutboundLinkTracking,
            disableWebViewInteractionTracking = configuration?.disableWebViewInteractionTracking,
            usingCustomWebViewClient = configuration?.usingCustomWebViewClient,
        )

        /**
         * Each set method returns Unit, while the matching with method returns this Builder for
         * chaining; passing null to either clears the flag back to the false default.
         */
        fun setDisableInteractionTracking(value: Boolean?) { disableInteractionTracking = value }
        fun withDisableInteractionTracking(value: Boolean?) =
            apply { this.disableInteractionTracking = value }

        fun setDisableOutboundLinkTracking(value: Boolean?) { disableOutboundLinkTracking = value }
        fun withDisableOutboundLinkTracking(value: Boolean?) =
            apply { this.disableOutboundLinkTracking = value }

        fun setDisableWebViewInteractionTracking(value: Boolean?) { disableWebViewInteractionTracking = value }
        fun withDisableWebViewInteractionTracking(value: Boolean?) =
            apply { this.disableWebViewInteractionTracking = value }

        fun setUsingCustomWebViewClient(value: Boolean?) { usingCustomWebViewClient = value }
        fun withUsingCustomWebViewClient(value: Boolean?) =
            apply { this.usingCustomWebViewClient = value }

        /**
         * For example, Builder().withUsingCustomWebViewClient(true).build() yields
         * usingCustomWebViewClient true and the other three false.
         */
        fun build() = TrackingConfiguration(
            disableInteractionTracking = disableInteractionTracking ?: false,
            disableOutboundLinkTracking = disableOutboundLinkTracking ?: false,
            disableWebViewInteractionTracking = disableWebViewInteractionTracking ?: false,
            usingCustomWebViewClient = usingCustomWebViewClient ?: false,
        )
    }

    /**
     * Since every flag is copied, toBuilder().build() is equal to this.
     */
    fun toBuilder() = Builder(this)

    /**
     * Written by hand because this is not a data class; only another TrackingConfiguration with
     * all four flags matching is equal.
     */
    override fun equals(other: Any?): Boolean = when (other) {
        is TrackingConfiguration -> {
            disableInteractionTracking == other.disableInteractionTracking &&
                    disableOutboundLinkTracking == other.disableOutboundLinkTracking &&
                    disableWebViewInteractionTracking == other.disableWebViewInteractionTracking &&
                    usingCustomWebViewClient == other.usingCustomWebViewClient
        }

        else -> false
    }

    /**
     * Hashes the same four flags that equals compares, which keeps equal instances at equal hash
     * codes.
     */
    override fun hashCode() = Objects.hash(
        disableInteractionTracking,
        disableOutboundLinkTracking,
        disableWebViewInteractionTracking,
        usingCustomWebViewClient,
    )

    override fun toString() = """
            MXOAutomaticInteractionTrackingConfiguration(
                disableInteractionTracking='$disableInteractionTracking',
                disableOutboundLinkTracking='$disableOutboundLinkTracking',
                disableWebViewInteractionTracking='$disableWebViewInteractionTracking',
                usingCustomWebViewClient='$usingCustomWebViewClient',
            )
        """.trimIndent()
}
