package identity.config

/**
 * The public identity transfer configuration: the disable flag, the matchers of the URLs that get
 * the tid ([entries], the include list) and of those left alone ([savedEntries], the exclude list).
 */
data class IdentityTransferConfig(
    val disable: Boolean = false,
    val entries: Set<TransferMatcher> = emptySet(),
    val savedEntries: Set<TransferMatcher> = emptySet()
) {
    fun getDisableIdentityTransfer(): Boolean = disable

    fun getIncludeList(): Set<TransferMatcher> = entries

    fun getExcludeList(): Set<TransferMatcher> = savedEntries

    fun toBuilder(): IdentityTransferConfigBuilder = IdentityTransferConfigBuilder().also {
        it.transferEnabled = disable
        it.entries = entries.toMutableSet()
        it.savedEntries = savedEntries.toMutableSet()
    }

    class IdentityTransferConfigBuilder {
        /** The disable flag, under the name the store's selector gives it. */
        var transferEnabled: Boolean = false
        var entries: MutableSet<TransferMatcher> = mutableSetOf()
        var savedEntries: MutableSet<TransferMatcher> = mutableSetOf()

        fun disableIdentityTransfer(disable: Boolean) = apply { transferEnabled = disable }

        fun includeList(includeList: Set<TransferMatcher>) = apply { entries = includeList.toMutableSet() }

        fun excludeList(excludeList: Set<TransferMatcher>) = apply { savedEntries = excludeList.toMutableSet() }

        fun build() = IdentityTransferConfig(transferEnabled, entries.toSet(), savedEntries.toSet())
    }
}

/**
 * Builds an [IdentityTransferConfig] by setting the builder's fields.
 */
fun buildIdentityTransferConfig(
    block: IdentityTransferConfig.IdentityTransferConfigBuilder.() -> Unit
): IdentityTransferConfig = IdentityTransferConfig.IdentityTransferConfigBuilder().apply(block).build()
