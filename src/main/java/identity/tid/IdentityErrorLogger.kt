/*
 * Logs a caught throwable to the locator's common logger, or to Logger2.NO_OP when none resolves.
 */
package identity.tid

import app.logging2.Logger2
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import kotlinx.coroutines.flow.FlowCollector

internal class IdentityErrorLogger(private val locator: ServiceLocator?) {

    /**
     * Looked up on each access; a null locator or a non-Logger2 entry gives null.
     */
    private val logger get() =
        locator?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2

    suspend operator fun invoke(
        flow: FlowCollector<IdentityResult.IdentityUpdateTid>,
        throwable: Throwable
    ) {
        (logger ?: Logger2.NO_OP).log(throwable)
    }
}
