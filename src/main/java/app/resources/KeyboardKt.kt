/*
 * Hides the soft keyboard for a view's window. Nothing happens if the view is null or there is no
 * input method service.
 */
package app.resources

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

fun Context.hideKeyboard(view: View?) {
    if (view != null) {
        val imm = getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
