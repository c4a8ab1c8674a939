/*
 * Section view for the buttons section type that gives callers its title, message and button
 * children. Each child is found by id within the base class's view through a createLazy delegate.
 */
package app.ui.sections

import android.content.Context
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import app.designtime.interaction.IdResources
import app.designtime.interaction.ViewTypeConstants
import app.util.createLazy

class ButtonsSectionView(context: Context) : SectionView(
    context,
    ViewTypeConstants.buttonsSection
) {
    val titleText: AppCompatTextView by createLazy { view.findViewById(IdResources.buttonsSectionTitle) }
    val messageText: AppCompatTextView by createLazy { view.findViewById(IdResources.buttonsSectionMessage) }
    val button: AppCompatButton by createLazy { view.findViewById(IdResources.buttonsSectionButton) }
}
