package com.zalbetia.mxo.internal.ui.components.message

internal class UiComponentMessageImpl : UiComponentMessage()
