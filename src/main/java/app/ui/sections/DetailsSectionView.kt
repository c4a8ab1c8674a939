/*
 * Section view built from the details section layout that gives callers its title, subtitle, label
 * and action button. Each is found by id in the base class's view through a createLazy delegate.
 * Unlike most sibling sections, it takes its layout and ids from LayoutResources and
 * ViewResources.
 */
package app.ui.sections

import android.content.Context
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import app.resources.LayoutResources
import app.resources.ViewResources
import app.util.createLazy

class DetailsSectionView(context: Context) : SectionView(
    context,
    LayoutResources.detailsSection
) {
    val subtitleText: AppCompatTextView by createLazy { view.findViewById(ViewResources.detailsSubtitle) }
    val labelText: AppCompatTextView by createLazy { view.findViewById(ViewResources.detailsLabel) }
    val actionButton: AppCompatButton by createLazy { view.findViewById(ViewResources.detailsButton) }
    val titleText: AppCompatTextView by createLazy { view.findViewById(ViewResources.detailsTitle) }
    private val inputField: AppCompatEditText by createLazy { view.findViewById(ViewResources.detailsInput) }
}
