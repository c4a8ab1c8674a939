/*
 * Section view for the switch section type that gives callers a toggle and two buttons through
 * plain getters rather than createLazy delegates. Each read calls ViewCompat.requireViewById
 * again. That call throws IllegalArgumentException when the id is absent instead of returning
 * null.
 */
package app.ui.sections

import android.content.Context
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.ViewCompat
import app.designtime.interaction.IdResources
import app.designtime.interaction.ViewTypeConstants
import com.zalbetia.mxo.internal.ui.views.TTFAppCompatButton

class SwitchSectionView(context: Context) : SectionView(
    context,
    ViewTypeConstants.switchSection
) {
    val toggle: SwitchCompat
        get() = ViewCompat.requireViewById(view, IdResources.switchSectionToggle)
    val primaryButton: TTFAppCompatButton
        get() = ViewCompat.requireViewById(view, IdResources.switchSectionPrimaryButton)
    val secondaryButton: TTFAppCompatButton
        get() = ViewCompat.requireViewById(view, IdResources.switchSectionSecondaryButton)
}
