package app.interaction.exchange

import android.view.View
import app.config.ElementConfig

/**
 * Keeps which views of the screen stand for which interaction: the WebView client binds its view
 * under the page's interaction id and unbinds it when the page changes; the legacy tracking binds
 * the views it finds on screen and keeps the backend's answer for each (its tag).
 */
interface ViewTagStore {
    fun bindView(tagName: String, view: View)

    fun unbindView(tagName: String, view: View)

    fun clearBindings()

    fun getNames(): Set<String>

    fun getViews(): List<View>

    fun getTag(id: String): ElementConfig?

    fun putTag(id: String, tag: ElementConfig)
}
