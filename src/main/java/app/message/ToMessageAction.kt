package app.message

import app.util.MxoException

/** The message action that shows this exception to the user (see [mxoExceptionMessageAction]). */
fun MxoException.toMessageAction() = mxoExceptionMessageAction(this)
