/*
 * Defines the actions the title reducer handles; SetTitle replaces the title.
 */
package app.title

sealed class TitleAction {
    data class SetTitle(val title: Int?) : TitleAction()
}
