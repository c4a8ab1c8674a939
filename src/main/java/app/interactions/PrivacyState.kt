/*
 * Holds the logging configuration behind a read-write lock, and on every assignment rebuilds
 * CompositeLogger's levels, components and loggers from it. Both the getter and the setter refuse
 * to work while SharedFlag.flag is set. Both log failures instead of throwing them, so callers
 * never see an exception from this property, and a failed read returns null.
 */
package app.interactions

import app.logging2.CancellationFilteringLogger
import app.logging2.Component
import app.logging2.CompositeLogger
import app.logging2.LogLevel
import app.logging2.LogWriterAdapter
import app.logging2.Logger2
import app.logging2.LoggingConfig
import app.logging2.toComponent
import app.logging2.toLevel
import app.util.MxoException
import app.util.SharedFlag
import app.util.logException
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon.COMMON_LOGGER
import java.util.EnumSet
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

/**
 * Guards the backing field. The setter holds the write lock for the whole reconfiguration, so a
 * concurrent read waits until CompositeLogger and the field are both updated.
 */
private val rwl = ReentrantReadWriteLock()

/**
 * Current logging configuration. Setting it reconfigures the levels, components and loggers of
 * [CompositeLogger].
 */
var state: LoggingConfig? = null
    get() {
        try {
            if (SharedFlag.flag) {
                throw IllegalArgumentException("MXO is in a disabled state. This may occur if this app was not loaded from the Google Play Store but was instead side loaded or critical portions of the SDK are missing.")
            }
            val result: LoggingConfig? = rwl.read {
                field
            }
            return result
        } catch (e: MxoException) {
            val logger = ServiceLocator.instance?.locate(COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT
            logger.logException(e)

        } catch (t: Throwable) {
            val logger = ServiceLocator.instance?.locate(COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT
            logger.error(t)
        }
        // Reached only after an error was logged, so null here cannot be told apart from an unset
        // configuration.
        return null
    }
    set(value) {

        try {
            if (SharedFlag.flag) {
                throw IllegalArgumentException("MXO is in a disabled state. This may occur if this app was not loaded from the Google Play Store but was instead side loaded or critical portions of the SDK are missing.")
            }
            rwl.write {
                try {
                    // Everything is cleared first, so assigning null leaves CompositeLogger with
                    // no levels, components or loggers.
                    CompositeLogger.clearComponents()
                    CompositeLogger.clearLevels()
                    CompositeLogger.clearLoggers()
                    if (value != null) {
                        // EnumSet.copyOf throws IllegalArgumentException on an empty collection,
                        // hence the noneOf branch; duplicate levels collapse into one set entry.
                        val newLevels: EnumSet<LogLevel> = if (value.levels.isEmpty()) {
                            EnumSet.noneOf(LogLevel::class.java)
                        } else {
                            EnumSet.copyOf(value.levels.map {
                                it.toLevel()
                            })
                        }
                        CompositeLogger.setLevels(newLevels)
                        CompositeLogger.setComponents(if (value.components.isEmpty()) {
                            EnumSet.noneOf(Component::class.java)
                        } else {
                            EnumSet.copyOf(value.components.map {
                                it.toComponent()
                            })
                        })
                        // Each consent becomes its own logger, wrapped first in LogWriterAdapter
                        // and then in CancellationFilteringLogger; an empty list adds none.
                        value.consents.forEach {
                            CompositeLogger.addLogger(CancellationFilteringLogger(LogWriterAdapter(it)))
                        }

                    }
                    // Assigned last, so if a conversion above throws, the getter still returns the
                    // previous configuration.
                    field = value
                } catch (e: Exception) {
                    // The rethrown exception reaches the outer handlers, which log it and do not
                    // pass it on.
                    e.printStackTrace()
                    throw e
                }
            }
        } catch (e: MxoException) {
            val logger = ServiceLocator.instance?.locate(COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT
            logger.logException(e)

        } catch (t: Throwable) {
            val logger = ServiceLocator.instance?.locate(COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT
            logger.error(t)
        }
    }
