/*
 * Supplies the concrete navigation fragment, which inflates its layout without attaching it to the
 * container, and keeps the inherited navigation logic unchanged.
 */
package com.zalbetia.mxo.internal.ui.components.navigation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.resources.ResourceIdHolderE

internal class UiComponentNavigationImpl : UiComponentNavigation() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(ResourceIdHolderE.layoutResourceId, container, false)

    override fun destroy() {
        // NOP
    }
}
