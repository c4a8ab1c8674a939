package app.text

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.TextAppearanceSpan

/**
 * A two-line label: the primary text over the dependent text, each shortened with [truncateAt] to fit its
 * width and shown in its own text appearance.
 */
object DynamicTextResizeMiddleEllipsize {
    @Suppress("UNUSED_PARAMETER")
    fun updateLabel(
        context: Context,
        label: String,
        dependentLabel: String?,
        primaryStyle: Int,
        secondaryStyle: Int,
        resourceId: Int,
        truncateAt: TextUtils.TruncateAt,
        paint: TextPaint,
        primaryWidth: Float,
        secondaryWidth: Float,
    ): CharSequence {
        val primary = TextUtils.ellipsize(label, paint, primaryWidth, truncateAt)
        val builder = SpannableStringBuilder(primary)
        builder.setSpan(TextAppearanceSpan(context, primaryStyle), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (!dependentLabel.isNullOrEmpty()) {
            val start = builder.length + 1
            builder.append('\n').append(TextUtils.ellipsize(dependentLabel, paint, secondaryWidth, truncateAt))
            builder.setSpan(TextAppearanceSpan(context, secondaryStyle), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return builder
    }
}
