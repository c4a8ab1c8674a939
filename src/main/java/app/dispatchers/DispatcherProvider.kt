/*
 * Supplies the main, IO and background coroutine dispatchers through an interface, so callers can
 * be handed other dispatchers in place of the standard kotlinx ones.
 */
package app.dispatchers

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

interface DispatcherProvider
{
      val main: CoroutineDispatcher
      val io: CoroutineDispatcher
      val default: CoroutineDispatcher

      // As the companion, it can be passed as a DispatcherProvider just by naming the interface.
      companion object DefaultDispatcherProvider : DispatcherProvider
      {
            /** The companion under the name the callers use. */
            val DEFAULT: DispatcherProvider
                  get() = this

            override val main: CoroutineDispatcher
                  get() = Dispatchers.Main
    
            override val io: CoroutineDispatcher
                  get() = Dispatchers.IO
    
            override val default: CoroutineDispatcher
                  get() = Dispatchers.Default
      }
}
