/*
 * Actions that open or close the panel of an existing preview state.
 */
package app.preview

internal sealed class PreviewPanelVisibilityAction {
    object Show : PreviewPanelVisibilityAction()
    object Hide : PreviewPanelVisibilityAction()
}
