package com.zalbetia.mxo.internal.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton

/**
 * A radio button drawn in the icon font, so that its label can hold glyphs.
 */
class TTFAppCompatRadioButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.radioButtonStyle,
) : AppCompatRadioButton(context, attrs, defStyleAttr) {
    init {
        typeface = IconFont.get(context)
    }

    /** Marks the choice as one that has something to preview (the activated state). */
    fun setActiveStyle(active: Boolean) {
        isActivated = active
    }
}
