/*
 * Default positive-click callback for system-code dialogs; invoking it does nothing.
 */
package app.message

internal object SystemCodeDialogNoOp : () -> Unit {
    override fun invoke() {
        noOp()
    }

    /**
     * No Op
     */
    fun noOp() {}
}
