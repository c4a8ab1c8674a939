package app.text

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.TextAppearanceSpan

/**
 * A label over a caption: [first] in the [firstStyle] text appearance, then on a new line [second] in
 * [secondStyle] at the [secondSize] dimension. A null part is left out.
 */
fun Context.buildSpannedText(first: String?, second: String?, firstStyle: Int, secondStyle: Int, secondSize: Int): Spanned =
    SpannableStringBuilder().apply {
        if (first != null) {
            append(first, TextAppearanceSpan(this@buildSpannedText, firstStyle), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (second != null) {
            if (first != null) append('\n')
            val start = length
            append(second, TextAppearanceSpan(this@buildSpannedText, secondStyle), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(AbsoluteSizeSpan(resources.getDimensionPixelSize(secondSize)), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
