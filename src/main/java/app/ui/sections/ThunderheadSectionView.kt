/*
 * Section view for the thunderhead section type that gives callers a ThunderheadRecyclerView, an
 * action button and a caption. Each is found by id through a createLazy delegate.
 */
package app.ui.sections

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import com.zalbetia.mxo.internal.ui.views.TTFAppCompatButton
import com.zalbetia.mxo.internal.ui.views.ThunderheadRecyclerView
import app.designtime.interaction.IdResources
import app.designtime.interaction.ViewTypeConstants
import app.util.createLazy

class ThunderheadSectionView(context: Context) : SectionView(
    context,
    ViewTypeConstants.thunderheadSection
) {
    val thunderheadRecyclerView: ThunderheadRecyclerView by createLazy { view.findViewById(IdResources.thunderheadSectionRecycler) }
    val actionButton: TTFAppCompatButton by createLazy { view.findViewById(IdResources.thunderheadSectionButton) }
    val captionText: AppCompatTextView by createLazy { view.findViewById(IdResources.thunderheadSectionCaption) }
    /**
     * A bare id rather than a view; this class never looks up the row itself.
     */
    val rowId = IdResources.thunderheadSectionRow
}
