/*
 * Section view for the form section type that gives callers an edit text plus primary and
 * secondary switches and buttons, each found by id through a createLazy delegate. The declared
 * property type drives the findViewById cast. A view of another class at that id therefore fails
 * with ClassCastException when the lookup runs.
 */
package app.ui.sections

import android.content.Context
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.SwitchCompat
import app.designtime.interaction.IdResources
import app.designtime.interaction.ViewTypeConstants
import app.util.createLazy
import com.zalbetia.mxo.internal.ui.views.TTFAppCompatButton

class FormSectionView(context: Context) : SectionView(
    context,
    ViewTypeConstants.formSection
) {
    val editText: AppCompatEditText by createLazy { view.findViewById(IdResources.formSectionEditText) }
    val secondarySwitch: SwitchCompat by createLazy { view.findViewById(IdResources.formSectionSecondarySwitch) }
    val secondaryButton: TTFAppCompatButton by createLazy { view.findViewById(IdResources.formSectionSecondaryButton) }
    val primaryButton: TTFAppCompatButton by createLazy { view.findViewById(IdResources.formSectionPrimaryButton) }
    val primarySwitch: SwitchCompat by createLazy { view.findViewById(IdResources.formSectionPrimarySwitch) }
}
