/*
 * UI event reporting a selected item together with its key.
 */
package com.zalbetia.mxo.internal.designtime.ui

internal sealed class DesignTimeUiEvent {
    data class ItemSelected(val key: String, val item: Any?) : DesignTimeUiEvent()
}
