/*
 * Adapts a flow of clear results into identity updates; the IdentityEventCollector wrapper emits
 * IdentityUpdateTid(null) for each element, null included.
 */
package identity.tid

import app.util.MxoException
import app.util.Result
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class IdentityEventFlow(private val flow : Flow<Result<Boolean, MxoException>?>) : Flow<IdentityResult.IdentityUpdateTid> {
    override suspend fun collect(collector: FlowCollector<IdentityResult.IdentityUpdateTid>) {
        flow.collect(IdentityEventCollector(collector))
    }
}
