/*
 * Passes each debounced search string to the presenter's showMessage wrapped in InlineText,
 * sending a null string as null.
 */
package com.zalbetia.mxo.internal.designtime.customermetadata.customerattributeslist.ui

import app.customer.ui.ElveLorView
import app.util.InlineText
import kotlinx.coroutines.flow.FlowCollector

internal class SearchQueryCollector(private val presenter: ElveLorView) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        presenter.showMessage(value?.let { InlineText(it) })
    }
}
