package app.ui.sections

import android.view.View

/**
 * A screen's view binding: the root view and the views inside it that the screen uses.
 */
abstract class InteractionSendTypes(val root: View)
