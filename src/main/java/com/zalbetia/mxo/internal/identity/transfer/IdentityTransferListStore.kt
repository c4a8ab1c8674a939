package com.zalbetia.mxo.internal.identity.transfer

import app.logging2.Logger2

/**
 * Holds the identity transfer lists set through the transfer configuration: [entries] are the
 * URLs that get the tid (the include list), [savedEntries] those left alone (the exclude list).
 */
internal class IdentityTransferListStore(private val logger: Logger2) : IdentityTransferRegistry {

    @Volatile
    override var entries: Set<UrlMatch> = emptySet()
        set(value) {
            field = value.toSet()
            logger.debug { "Identity transfer include list: $field" }
        }

    @Volatile
    override var savedEntries: Set<UrlMatch> = emptySet()
        set(value) {
            field = value.toSet()
            logger.debug { "Identity transfer exclude list: $field" }
        }
}
