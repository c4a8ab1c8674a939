/*
 * Restricts a configuration flow to opted-out entries by wrapping each collector in an
 * OptedOutFilterCollector, which drops the rest.
 */
package identity.tid

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import optout.PrivateOptOutConfiguration as OptOutConfiguration

internal class OptedOutFilterFlow(private val flow : Flow<OptOutConfiguration>) : Flow<OptOutConfiguration> {
    override suspend fun collect(collector: FlowCollector<OptOutConfiguration>) {
        flow.collect(OptedOutFilterCollector(collector))
    }
}
