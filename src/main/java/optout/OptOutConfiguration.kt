package optout

/**
 * The public opt-out configuration: whether the customer opted out, and the options opted in to.
 */
data class OptOutConfiguration(
    val isOptOut: Boolean = false,
    val options: Set<OptInOption> = emptySet()
) {
    fun getOptOut(): Boolean = isOptOut

    fun getOptInOptions(): Set<OptInOption> = options

    fun toBuilder(): Builder = Builder().setOptOut(isOptOut).setOptInOptions(options)

    class Builder {
        private var optOut = false
        private var optInOptions: Set<OptInOption> = emptySet()

        fun setOptOut(optOut: Boolean) = apply { this.optOut = optOut }

        fun setOptInOptions(optInOptions: Set<OptInOption>) = apply { this.optInOptions = optInOptions.toSet() }

        fun build() = OptOutConfiguration(optOut, optInOptions)
    }
}

/**
 * Builds an [OptOutConfiguration] with the builder's setters.
 */
fun mxoOptOutConfiguration(block: OptOutConfiguration.Builder.() -> Unit): OptOutConfiguration =
    OptOutConfiguration.Builder().apply(block).build()
