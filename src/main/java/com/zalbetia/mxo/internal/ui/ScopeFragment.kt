package com.zalbetia.mxo.internal.ui

import androidx.fragment.app.Fragment
import app.logging2.Logger2
import app.resources.fragmentLoggerOf
import app.resources.fragmentMainDispatcher
import ic.h0_2
import ic.i0_2
import ic.l2_2
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.write

/**
 * Fragment that owns a coroutine scope tied to its start/stop cycle.
 */
open class ScopeFragment protected constructor() : Fragment() {

    private var currentScope: h0_2? = null

    /**
     * Guards the lazy creation of the scope in [scope].
     */
    private val scopeLock = ReentrantReadWriteLock()

    /**
     * Coroutine scope of the fragment. Created on first access when none exists,
     * cancelled in [onStop].
     */
    protected val scope: h0_2
        get() {
            // The unlocked check skips locking once a scope exists. The check inside the lock
            // stops two callers from both creating one.
            if (currentScope == null) {
                scopeLock.write {
                    if (currentScope == null) {
                        currentScope = i0_2.f(i0_2.a(fragmentMainDispatcher()), l2_2.b(null, 1, null))
                    }
                }
            }
            return requireNotNull(currentScope)
        }

    override fun onStart() {
        super.onStart()
        // A scope that exists and passes this check is kept. Otherwise the old one is cancelled
        // and replaced.
        if (currentScope?.let { i0_2.e(it) } != true) {
            currentScope?.let { i0_2.c(it, null, 1, null) }
            currentScope = i0_2.a(fragmentMainDispatcher())
        }
    }

    override fun onStop() {
        super.onStop()
        // Errors are logged here rather than thrown out of onStop.
        runCatching {
            currentScope?.let { i0_2.c(it, null, 1, null) }
            currentScope = null
        }.onFailure { Logger2.error(fragmentLoggerOf(), it) }
    }
}
