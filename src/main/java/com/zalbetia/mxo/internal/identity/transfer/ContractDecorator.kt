/*
 * Declares a single-method interface that wraps an activity-result contract in a replacement
 * contract.
 */
package com.zalbetia.mxo.internal.identity.transfer

import androidx.activity.result.contract.ActivityResultContract

fun interface ContractDecorator {
    fun decorate(original: ActivityResultContract<Any?, Any?>): ActivityResultContract<Any?, Any?>
}
