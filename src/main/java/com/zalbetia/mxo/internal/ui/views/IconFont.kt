package com.zalbetia.mxo.internal.ui.views

import android.content.Context
import android.graphics.Typeface

/**
 * The icon font of the design-time views, loaded once from the app's assets.
 */
internal object IconFont {
    private const val PATH = "fonts/mxo_icons.ttf"
    private var typeface: Typeface? = null

    fun get(context: Context): Typeface =
        synchronized(this) {
            typeface ?: Typeface.createFromAsset(context.applicationContext.assets, PATH).also { typeface = it }
        }
}
