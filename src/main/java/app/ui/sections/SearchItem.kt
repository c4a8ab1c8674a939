package app.ui.sections

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import eu.fennonex.hvbapptan.R

/**
 * Binding of the search field component.
 */
class SearchItem(context: Context) :
    InteractionSendTypes(LayoutInflater.from(context).inflate(R.layout.mxo_search_item, null)) {
    val editText: EditText? = root.findViewById(R.id.mxo_search_text)
    val clearButton: View? = root.findViewById(R.id.mxo_search_clear)
}
