/*
 * Section view for the text section layout. Its textView is the base view itself and is null when
 * that view is not a TTFAppCompatTextView.
 */
package app.ui.sections

import android.content.Context
import app.resources.LayoutResources
import app.util.createLazy
import com.zalbetia.mxo.internal.ui.views.TTFAppCompatTextView

class TextSectionView(context: Context) : SectionView(
    context,
    LayoutResources.textSection
) {
    val textView: TTFAppCompatTextView? by createLazy { view as? TTFAppCompatTextView }
}
