/*
 * Section view for the progress section type that gives callers its progress bar as a view. Its
 * three container ids are exposed as plain values, not views.
 */
package app.ui.sections

import android.content.Context
import android.widget.ProgressBar
import androidx.fragment.app.FragmentContainerView
import app.designtime.interaction.IdResources
import app.designtime.interaction.ViewTypeConstants
import app.util.createLazy

class ProgressSectionView(context: Context) : SectionView(
    context,
    ViewTypeConstants.progressSection
) {
    val viewProgressBar: ProgressBar by createLazy { view.findViewById(IdResources.progressSectionProgressBar) }
    /**
     * Same id that the private fragmentContainer looks up, so both refer to one container view.
     */
    val primaryId = IdResources.progressSectionFragmentContainer
    val secondaryId = IdResources.progressSectionSecondary
    val tertiaryId = IdResources.progressSectionTertiary
    private val fragmentContainer: FragmentContainerView by createLazy { view.findViewById(IdResources.progressSectionFragmentContainer) }
}
