package app.interaction.exchange

import android.view.View

/**
 * Keeps which views of the screen stand for which interaction: the WebView client binds its view
 * under the page's interaction id and unbinds it when the page changes.
 */
interface ViewTagStore {
    fun bindView(tagName: String, view: View)

    fun unbindView(tagName: String, view: View)

    fun getViews(): List<View>
}
