/*
 * Immutable state pairing optional message and title texts with positive and negative
 * text-and-callback pairs; every field defaults to null.
 */
package com.zalbetia.mxo.internal.designtime.ui.message

import app.resources.Message2 as MessageText
import app.resources.Title as TitleText

data class MessageState(
    val message: MessageText? = null,
    val title: TitleText? = null,
    val positiveText: MessageText? = null,
    val onPositiveClick: (() -> Unit)? = null,
    val negativeText: MessageText? = null,
    val onNegativeClick: (() -> Unit)? = null
)
