package com.zalbetia.mxo.internal.designtime.preview.ui

/**
 * The preview's slice of the store: whether the preview panel is open. It exists only while the
 * SDK is in a preview mode (see app/preview/PreviewUiState.kt).
 */
data class PreviewUiState(val isPanelOpen: Boolean = false)
