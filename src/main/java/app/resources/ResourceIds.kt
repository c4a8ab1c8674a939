package app.resources

import eu.fennonex.hvbapptan.R

/**
 * Texts of the design-time message dialog.
 */
object ResourceIds {
    val ok: Int = R.string.mxo_ok
}
