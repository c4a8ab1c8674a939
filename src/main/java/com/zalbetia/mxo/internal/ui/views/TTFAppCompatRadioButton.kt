package com.zalbetia.mxo.internal.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat
import app.list.Edge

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

    /** Shows the glyph of the string [glyphId] in the icon font, coloured [colorId], on one [edge] of the label. */
    fun setFontIcon(edge: Edge, glyphId: Int, colorId: Int) {
        val icon = GlyphDrawable(context.getString(glyphId), ContextCompat.getColor(context, colorId), textSize, typeface)
        val current = compoundDrawablesRelative
        setCompoundDrawablesRelative(
            if (edge == Edge.LEFT) icon else current[0],
            if (edge == Edge.TOP) icon else current[1],
            if (edge == Edge.RIGHT) icon else current[2],
            if (edge == Edge.BOTTOM) icon else current[3],
        )
    }

    /** The width of the icon on [edge]; the label's text size when there is none yet. */
    fun getFontIconSize(edge: Edge): Int {
        val index = when (edge) { Edge.LEFT -> 0; Edge.TOP -> 1; Edge.RIGHT -> 2; Edge.BOTTOM -> 3 }
        return compoundDrawablesRelative[index]?.bounds?.width() ?: textSize.toInt()
    }

    /** One glyph drawn in the given colour and size. */
    private class GlyphDrawable(private val glyph: String, color: Int, size: Float, typeface: Typeface?) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.color = color
            it.textSize = size
            it.typeface = typeface
            it.textAlign = Paint.Align.CENTER
        }

        init {
            val side = maxOf(paint.measureText(glyph), size).toInt()
            setBounds(0, 0, side, side)
        }

        override fun draw(canvas: Canvas) {
            canvas.drawText(glyph, bounds.exactCenterX(), bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint)
        }

        override fun setAlpha(alpha: Int) { paint.alpha = alpha }

        override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
