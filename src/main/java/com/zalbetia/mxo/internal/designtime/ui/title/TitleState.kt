/*
 * Immutable state holding an optional Int title, null when unset.
 */
package com.zalbetia.mxo.internal.designtime.ui.title

data class TitleState(
    val title: Int? = null
)
