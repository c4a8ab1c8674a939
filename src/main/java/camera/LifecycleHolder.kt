/*
 * Exposes a LifecycleOwner whose state changes only through its two methods, for driving
 * lifecycle-aware consumers by hand.
 */
package camera

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * Lifecycle owner whose state is set manually.
 */
class LifecycleHolder : LifecycleOwner {
    private val lifecycleRegistry = LifecycleRegistry(this)
    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    fun startLifecycle() {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        // Ending at STARTED right after RESUMED means observers receive start, resume, then pause
        // events.
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
    }

    fun markCreated() {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }
}
