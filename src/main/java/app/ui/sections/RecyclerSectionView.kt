/*
 * Section view for the recycler section type that gives callers only a RecyclerView, found by id
 * through a createLazy delegate.
 */
package app.ui.sections

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.designtime.interaction.IdResources
import app.designtime.interaction.ViewTypeConstants
import app.util.createLazy

class RecyclerSectionView(context: Context) : SectionView(
    context,
    ViewTypeConstants.recyclerSection
) {
    val recyclerView: RecyclerView by createLazy { view.findViewById(IdResources.recyclerSectionList) }
}
