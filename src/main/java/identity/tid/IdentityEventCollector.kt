package identity.tid

import app.util.MxoException
import app.util.Result
import kotlinx.coroutines.flow.FlowCollector

// Every clear result, whatever its outcome, becomes an update that resets the tid.
internal class IdentityEventCollector(private val flow : FlowCollector<IdentityResult.IdentityUpdateTid>) : FlowCollector<Result<Boolean, MxoException>?> {
    override suspend fun emit(value: Result<Boolean, MxoException>?) {
        // One update per result, so repeated opt-out updates produce repeated resets.
        flow.emit(IdentityResult.IdentityUpdateTid(null))
    }
}
