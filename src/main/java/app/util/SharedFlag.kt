package app.util

import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

/**
 * Flag (type boolean) that can be shared across threads (by default there are no guarantees that a flag updated by a
 * thread is visible by another thread). Access is protected by a [ReentrantReadWriteLock].
 */
internal var sharedFlag = false
    get() {
        val readLock = lock.readLock()
        readLock.withLock { return field }
    }
    set(value) {
        val readLock = lock.readLock()
        // try to release a read lock if any (no matter whether 0 or more readers)
        val readHoldCount = if (lock.writeHoldCount == 0) lock.readHoldCount else 0
        // A read hold cannot be upgraded to the write lock, so keeping it would deadlock. Nothing
        // is released when this thread already holds the write lock.
        for (i in 0 until readHoldCount) readLock.unlock()
        // and acquire a write lock (waits for any readers to release their locks)
        val writeLock = lock.writeLock()
        writeLock.withLock {
            try {
                field = value
            } finally {
                // restore read lock
                for (i in 0 until readHoldCount) readLock.lock()
            }
        }
    }

private val lock = ReentrantReadWriteLock()
