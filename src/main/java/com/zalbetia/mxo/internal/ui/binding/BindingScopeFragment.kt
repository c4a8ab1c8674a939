package com.zalbetia.mxo.internal.ui.binding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.logging2.Logger2
import app.resources.fragmentLoggerOf
import app.ui.sections.InteractionSendTypes
import com.zalbetia.mxo.internal.ui.ScopeFragment

/**
 * Scope fragment that holds an [InteractionSendTypes] binding.
 */
abstract class BindingScopeFragment<B : InteractionSendTypes> : ScopeFragment() {

    private var binding: B? = null

    /**
     * A failure in createBinding is logged and returns a null view instead of crashing. No new
     * binding is stored.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        runCatching { createBinding(requireContext()).also { binding = it }.root }
            .onFailure { Logger2.error(fragmentLoggerOf(), it) }
            .getOrNull()

    /**
     * This runs on every resume, not once, so onBindingReady must tolerate repeated calls. Its
     * exceptions are logged.
     */
    override fun onResume() {
        super.onResume()
        runCatching { bindingOrNull()?.let(::onBindingReady) }
            .onFailure { Logger2.error(fragmentLoggerOf(), it) }
    }

    /**
     * Creates the binding.
     * @param context The context of the fragment.
     * @return The [InteractionSendTypes]
     */
    protected abstract fun createBinding(context: Context): B

    /**
     * Subscriber to the [B].
     * @param binding The subscribed [B]
     * @see onResume
     */
    protected open fun onBindingReady(binding: B) {
        // optional callback
    }

    /**
     * Returns the binding created in [onCreateView], or null if there is none.
     */
    protected fun bindingOrNull(): B? = binding
}
