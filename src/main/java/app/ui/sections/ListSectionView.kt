/*
 * Section view for the list section type that gives callers a text view and a RecyclerView. Both
 * are found by id in the base class's view through createLazy delegates.
 */
package app.ui.sections

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.designtime.interaction.IdResources
import app.designtime.interaction.ViewTypeConstants
import app.util.createLazy

class ListSectionView(context: Context) : SectionView(
    context,
    ViewTypeConstants.listSection
) {
    val textView: AppCompatTextView by createLazy { view.findViewById(IdResources.listSectionText) }
    val recyclerView: RecyclerView by createLazy { view.findViewById(IdResources.listSectionRecycler) }
}
