/*
 * Default positive-click callback for error dialogs; invoking it does nothing.
 */
package app.message

internal object ExceptionDialogNoOp : () -> Unit {
    override fun invoke() {
        noOp()
    }

    /**
     * No Op
     */
    fun noOp() {}
}
