package com.zalbetia.mxo.internal.designtime.preview.ui

/**
 * Preview panel starts closed; changes go through copy() on this data class.
 */
data class PreviewUiState(
    val isPanelOpen: Boolean = false
)
