/*
 * Section view for the input section type that gives callers one edit text, one button and one
 * switch. Each is found by id in the base class's view through a createLazy delegate.
 */
package app.ui.sections

import android.content.Context
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.SwitchCompat
import app.designtime.interaction.IdResources
import app.designtime.interaction.ViewTypeConstants
import app.util.createLazy
import com.zalbetia.mxo.internal.ui.views.TTFAppCompatButton

class InputSectionView(context: Context) : SectionView(
    context,
    ViewTypeConstants.inputSection
) {
    val editText: AppCompatEditText by createLazy { view.findViewById(IdResources.inputSectionEditText) }
    val button: TTFAppCompatButton by createLazy { view.findViewById(IdResources.inputSectionButton) }
    val toggle: SwitchCompat by createLazy { view.findViewById(IdResources.inputSectionSwitch) }
}
