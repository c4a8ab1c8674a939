package com.zalbetia.mxo.internal.ui.components.message

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Message dialog properties object.
 * @property titleText The custom message dialog title text.
 * @property messageText The message dialog main text for rendering.
 * @property positiveButtonConfig The positive button settings.
 * @property negativeButtonConfig The negative button settings.
 */
@Parcelize
data class UiComponentMessageConfig(
    var titleText: String? = null,
    var messageText: String? = null,
    var positiveButtonConfig: ButtonConfig? = null,
    var negativeButtonConfig: ButtonConfig? = null
) : Parcelable {

    /**
     * @property text The button label on the UI.
     */
    @Parcelize
    data class ButtonConfig(var text: String? = null) : Parcelable
}
