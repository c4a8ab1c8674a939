package app.config3

import android.content.res.Configuration

/**
 * Map config to our phone orientation
 */
fun Configuration.toOrientation() =
    when (orientation) {
        // Undefined or any other orientation value falls back to PORTRAIT.
        Configuration.ORIENTATION_LANDSCAPE -> Orientation.LANDSCAPE
        else -> Orientation.PORTRAIT
    }
