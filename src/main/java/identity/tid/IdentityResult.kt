/*
 * Lists the results the identity code emits as actions. Four stateless phases are singletons; the
 * data classes carry a loaded or updated TID, or a failure's log record and cause.
 */
package identity.tid

import app.logging2.LogRecord
import app.runtime.TransactionId as Tid

internal sealed class IdentityResult {
    object IdentityLoading : IdentityResult()

    object IdentityIdle : IdentityResult()

    object IdentityPending : IdentityResult()

    object IdentityCleared : IdentityResult()

    data class IdentityLoadTIDSuccess(val tid: Tid?) : IdentityResult()

    data class IdentityUpdateTid(val tid: Tid?) : IdentityResult()

    data class IdentityLoadTIDFailure(
        val systemCode: LogRecord?,
        val throwable: Throwable?
    ) : IdentityResult()

    /**
     * Unlike the load failure, this one requires a non-null log record.
     */
    data class IdentityPersistTidFailure(
        val systemCode: LogRecord,
        val throwable: Throwable?
    ) : IdentityResult()
}
