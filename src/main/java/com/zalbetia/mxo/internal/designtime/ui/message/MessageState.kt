package com.zalbetia.mxo.internal.designtime.ui.message

import text.MessageText
import text.TitleText

/**
 * The click handlers are lambdas, so data class equality compares them by reference.
 */
data class MessageState(
    val message: MessageText? = null,
    val title: TitleText? = null,
    val positiveText: MessageText? = null,
    val onPositiveClick: (() -> Unit)? = null,
    val negativeText: MessageText? = null,
    val onNegativeClick: (() -> Unit)? = null
)
