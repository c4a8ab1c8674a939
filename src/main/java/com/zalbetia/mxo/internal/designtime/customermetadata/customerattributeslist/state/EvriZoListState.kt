/*
 * Immutable list state: ElveLor items, name filter text and selected item, each null by default.
 */
package com.zalbetia.mxo.internal.designtime.customermetadata.customerattributeslist.state

import app.util.InlineText
import elvelor.ElveLor

internal data class EvriZoListState(
    val evriZo: List<ElveLor>? = null,
    val displayFilterByName: InlineText? = null,
    val selectedElveLor: ElveLor? = null
)
