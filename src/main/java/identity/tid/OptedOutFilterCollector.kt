/*
 * Forwards a configuration only when its isOptOut is true; configurations with opt-out off are
 * dropped and cause no clear.
 */
package identity.tid

import kotlinx.coroutines.flow.FlowCollector
import optout.PrivateOptOutConfiguration as OptOutConfiguration

internal class OptedOutFilterCollector(
    private val collector: FlowCollector<OptOutConfiguration>
) : FlowCollector<OptOutConfiguration> {

    override suspend fun emit(value: OptOutConfiguration) {
        if(value.isOptOut) {
            collector.emit((value))
        }
    }
}
