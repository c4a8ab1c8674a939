/*
 * Wraps an upstream action flow so that collectors receive only SDK mode changes and touchpoint
 * reset actions, dropping every other action.
 */
package app.config

import app.designtime.touchpoints.TouchpointResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ActionFilterFlow(private val upstream: Flow<Any?>?): Flow<Any?> {
  override suspend fun collect(collector: FlowCollector<Any?>) {
    upstream!!.collect(ActionFilterCollector(collector))
  }

  class ActionFilterCollector(private val collector: FlowCollector<Any?>?): FlowCollector<Any?> {
    override suspend fun emit(action: Any?) {
      // Any other action, including null, is not emitted.
      if (action is SdkModeAction.SdkModeChange || action is TouchpointResult.Reset) {
        collector!!.emit(action)
      }
    }
  }
}
