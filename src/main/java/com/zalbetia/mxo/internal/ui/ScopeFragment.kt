package com.zalbetia.mxo.internal.ui

import androidx.fragment.app.Fragment
import app.logging2.Logger2
import app.resources.fragmentLoggerOf
import app.resources.mainDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.plus
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.write

/**
 * Fragment that owns a coroutine scope tied to its start/stop cycle.
 */
open class ScopeFragment protected constructor() : Fragment() {

    private var currentScope: CoroutineScope? = null

    /**
     * Guards the lazy creation of the scope in [scope].
     */
    private val scopeLock = ReentrantReadWriteLock()

    /**
     * Coroutine scope of the fragment. Created on first access when none exists,
     * cancelled in [onStop].
     */
    protected val scope: CoroutineScope
        get() {
            // The unlocked check skips locking once a scope exists. The check inside the lock
            // stops two callers from both creating one.
            if (currentScope == null) {
                scopeLock.write {
                    if (currentScope == null) {
                        currentScope = CoroutineScope(mainDispatcher) + SupervisorJob()
                    }
                }
            }
            return requireNotNull(currentScope)
        }

    override fun onStart() {
        super.onStart()
        // A scope that exists and passes this check is kept. Otherwise the old one is cancelled
        // and replaced.
        if (currentScope?.isActive != true) {
            currentScope?.cancel()
            currentScope = CoroutineScope(mainDispatcher) + SupervisorJob()
        }
    }

    override fun onStop() {
        super.onStop()
        // Errors are logged here rather than thrown out of onStop.
        runCatching {
            currentScope?.cancel()
            currentScope = null
        }.onFailure { Logger2.error(fragmentLoggerOf(), it) }
    }
}
