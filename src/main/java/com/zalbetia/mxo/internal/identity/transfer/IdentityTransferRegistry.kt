/*
 * Declares two mutable sets of URL match rules: current entries and saved entries.
 */
package com.zalbetia.mxo.internal.identity.transfer

interface IdentityTransferRegistry {
    var entries: Set<UrlMatch>
    var savedEntries: Set<UrlMatch>
}
