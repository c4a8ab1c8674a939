/*
 * Gives nullable access to the identity services: the transaction-id updater and four
 * identity-transfer helpers. Each getter reads its own ServiceLocatorKeyIdentity key and
 * safe-casts it, returning null when the receiver is null, the key is absent or the object has
 * another class. None of these getters has a default.
 */
package com.zalbetia.mxo.internal.services

import com.zalbetia.mxo.internal.identity.transfer.DeepLinkHandler
import com.zalbetia.mxo.internal.identity.transfer.IdentityTransferIntentHandler
import com.zalbetia.mxo.internal.identity.transfer.IdentityTransferRegistry
import com.zalbetia.mxo.internal.identity.transfer.UrlRewriter
import app.state.effects.Updater
import identity.tid.IdentityTidDataSourceKey
import app.runtime.TransactionId

/**
 * Only the Updater class is checked here, because the TransactionId and key type arguments are
 * erased and are not verified at run time.
 */
val ServiceLocator?.identityTidDataSource: Updater<TransactionId, IdentityTidDataSourceKey>?
    get() = this?.locate(ServiceLocatorKeyIdentity.IDENTITY_TID_DATA_SOURCE) as? Updater<TransactionId, IdentityTidDataSourceKey>

val ServiceLocator?.identityTransferDeepLinkHandler: DeepLinkHandler?
    get() = this?.locate(ServiceLocatorKeyIdentity.IDENTITY_TRANSFER_DEEP_LINK_HANDLER) as? DeepLinkHandler

val ServiceLocator?.identityTransferIncludeExclude: IdentityTransferRegistry?
    get() = this?.locate(ServiceLocatorKeyIdentity.IDENTITY_TRANSFER_INCLUDE_EXCLUDE) as? IdentityTransferRegistry

val ServiceLocator?.identityTransferIntentCallHandler: IdentityTransferIntentHandler?
    get() = this?.locate(ServiceLocatorKeyIdentity.IDENTITY_TRANSFER_INTENT_CALL_HANDLER) as? IdentityTransferIntentHandler

val ServiceLocator?.identityTransferUriGenerator: UrlRewriter?
    get() = this?.locate(ServiceLocatorKeyIdentity.IDENTITY_TRANSFER_URI_GENERATOR) as? UrlRewriter
