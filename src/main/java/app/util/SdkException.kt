package app.util

import app.logging2.LogRecord

/**
 * An [MxoException] raised inside the SDK with its [code]; [params] fill the code's message.
 */
class SdkException(
    val throwable: Throwable?,
    val code: LogRecord,
    vararg val params: Any,
) : MxoException(throwable, code, *params)
