/*
 * Maps a filtered action flow to opt-out configurations by wrapping each collector in a
 * MappedOptedOutCollector.
 */
package identity.tid

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import optout.PrivateOptOutConfiguration as OptOutConfiguration

internal class MappedOptedOutFlow(private val flow : Flow<Any?>) : Flow<OptOutConfiguration> {
    override suspend fun collect(collector: FlowCollector<OptOutConfiguration>) {
        flow.collect(MappedOptedOutCollector(collector))
    }
}
