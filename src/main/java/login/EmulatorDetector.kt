package login

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Watches the layout of [rootView] for the soft keyboard: when the visible part of the window
 * shrinks by more than a quarter of the view's height the keyboard counts as shown.
 */
class EmulatorDetector(
    private val rootView: View,
    private val callback: Callback,
) : ViewTreeObserver.OnGlobalLayoutListener {

    interface Callback {
        fun onShown(keyboardHeight: Int)

        fun onHidden()
    }

    private var shown = false

    override fun onGlobalLayout() {
        val visible = Rect()
        rootView.getWindowVisibleDisplayFrame(visible)
        val screenHeight = rootView.rootView.height
        val keyboardHeight = screenHeight - visible.bottom
        val isShown = keyboardHeight > screenHeight / 4
        if (isShown == shown) return
        shown = isShown
        if (isShown) callback.onShown(keyboardHeight) else callback.onHidden()
    }
}
