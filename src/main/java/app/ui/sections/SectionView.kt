package app.ui.sections

import android.content.Context
import android.view.LayoutInflater
import android.view.View

/**
 * A section of a design-time screen: the view inflated from its layout, which the section's own
 * views are looked up in.
 */
abstract class SectionView(context: Context, layoutId: Int) {
    val view: View = LayoutInflater.from(context).inflate(layoutId, null)
}
