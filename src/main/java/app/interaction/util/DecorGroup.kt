package app.interaction.util

import android.app.Activity
import android.view.ViewGroup

/** The activity's window decor, where the design-time popups are placed. */
fun Activity.getDecorGroup(): ViewGroup? = window?.decorView as? ViewGroup
