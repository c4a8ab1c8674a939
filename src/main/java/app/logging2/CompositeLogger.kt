package app.logging2

import java.io.PrintWriter
import java.io.StringWriter
import java.util.EnumSet
import java.util.HashSet
import java.util.MissingFormatArgumentException
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

/**
 * <code>CompositeLogger</code> provides centralized logging functionality
 * that delegates to one or more underlying Loggers
 */
object CompositeLogger : Logger2 {

    /**
     * The default has two levels, so exact matching applies and only WARN and ERROR pass.
     */
    private var enabledLevels: EnumSet<LogLevel> = EnumSet.of(LogLevel.WARN, LogLevel.ERROR)
    private var enabledComponents: EnumSet<Component> = EnumSet.of(Component.ANY)

    private val loggers: MutableSet<AbstractLogger> = HashSet()
    private val extraLoggers: MutableSet<AbstractLogger> = HashSet()

    private val loggersLock: ReentrantReadWriteLock = ReentrantReadWriteLock()
    private val extraLoggersLock: ReentrantReadWriteLock = ReentrantReadWriteLock()
    private val levelsLock: ReentrantReadWriteLock = ReentrantReadWriteLock()
    private val componentsLock: ReentrantReadWriteLock = ReentrantReadWriteLock()
    /**
     * Add the specified <code>AbstractLogger</code> instance to the set of extra
     * <code>AbstractLogger</code> instances to use.
     *
     * @param logger The <code>AbstractLogger</code> instance
     */
    fun addExtraLogger(logger: AbstractLogger) {
        try {
            extraLoggersLock.write {
                extraLoggers.add(logger)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Add this <code>AbstractLogger</code> instance to the set of
     * <code>AbstractLogger</code> instances to use.
     *
     * @param logger The <code>AbstractLogger</code> instance
     */
    fun addLogger(logger: AbstractLogger) {
        try {
            loggersLock.write {
                loggers.add(logger)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clear the current enabled <code>Component</code> instances.
     */
    fun clearComponents() {
        try {
            componentsLock.write {
                // An empty component set disables all logging except through the support logging
                // property.
                enabledComponents.clear()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clear the current extra <code>AbstractLogger</code> instances.
     */
    fun clearExtraLoggers() {
        try {
            extraLoggersLock.write {
                extraLoggers.clear()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clear the current enabled <code>LogLevel</code> instances.
     */
    fun clearLevels() {
        try {
            levelsLock.write {
                // An empty level set disables all logging except through the support logging
                // property.
                enabledLevels.clear()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clear the current <code>AbstractLogger</code> instances.
     */
    fun clearLoggers() {
        try {
            loggersLock.write {
                loggers.clear()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Get the <code>EnumSet</code> of <code>Component</code> instances
     * that are currently enabled for logging.
     *
     * @return The <code>EnumSet</code> of <code>Component</code> instances that
     * are currently enabled for logging
     */
    fun getComponents(): EnumSet<Component> {
        return try {
            componentsLock.read {
                // A copy is returned so callers cannot change the live set without the lock.
                enabledComponents.clone()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // On failure the result is an empty set, which makes isLoggable reject everything
            // unless support logging is on.
            EnumSet.noneOf(Component::class.java)
        }
    }

    /**
     * Get the <code>EnumSet</code> of <code>LogLevel</code> instances
     * that are currently enabled for logging.
     *
     * @return The <code>EnumSet</code> of <code>LogLevel</code> instances that
     * are currently enabled for logging
     */
    fun getLevels(): EnumSet<LogLevel> {
        return try {
            levelsLock.read {
                enabledLevels.clone()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            EnumSet.noneOf(LogLevel::class.java)
        }
    }

    /**
     * Remove the specified <code>AbstractLogger</code> instance from the set of extra
     * <code>AbstractLogger</code> instances to use.
     *
     * @param logger The <code>AbstractLogger</code> instance to remove
     */
    fun removeExtraLogger(logger: AbstractLogger) {
        try {
            extraLoggersLock.write {
                extraLoggers.remove(logger)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reset this <code>CompositeLogger</code> to its default initial state.
     *
     * @param defaultLogger The default <code>AbstractLogger</code> instance that is
     * required by this logging infrastructure
     */
    fun reset(defaultLogger: AbstractLogger) {
        // These five steps take separate locks and are not atomic, so a concurrent log call may
        // see new filters with old loggers.
        setLevels(EnumSet.of(LogLevel.WARN, LogLevel.ERROR))
        setComponents(EnumSet.of(Component.ANY))
        clearLoggers()
        clearExtraLoggers()
        // The default logger goes into the extra set, after the clear, so it survives the reset
        // and runs after any primary loggers added later.
        addExtraLogger(defaultLogger)
    }

    /**
     * Set the specified <code>EnumSet</code> of <code>Component</code> instances
     * that should be enabled for logging.
     *
     * @param componentSet The <code>EnumSet</code> of <code>Component</code> instances
     * that should be enabled for logging
     */
    fun setComponents(componentSet: EnumSet<Component>) {
        try {
            componentsLock.write {
                // The set is copied so the caller's later changes to componentSet have no effect
                // here.
                enabledComponents = componentSet.clone()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Set the specified <code>EnumSet</code> of <code>LogLevel</code> instances
     * that should be enabled for logging.
     *
     * @param levelSet The <code>EnumSet</code> of <code>LogLevel</code> instances
     * that should be enabled for logging
     */
    fun setLevels(levelSet: EnumSet<LogLevel>) {
        try {
            levelsLock.write {
                enabledLevels = levelSet.clone()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun info(throwable: Throwable?, message: (() -> String)?) {
        runCatching {
            // The read lock is held while every logger writes, so add, remove and clear calls wait
            // until dispatch ends. A logger that calls them from inside its own write blocks
            // forever, because a read lock cannot be upgraded to a write lock.
            loggersLock.read {
                for (logger in loggers) {
                    try {
                        // Each logger invokes the message lambda itself, so it can run once per
                        // registered logger and should have no side effects. A logger's Exception
                        // is swallowed so the others still run, but an Error ends the whole
                        // dispatch.
                        logger.info(throwable, message)
                    } catch (e: Exception) {
                    }
                }
            }
            // Primary loggers always run before extra loggers. A logger held in both sets is
            // called twice.
            extraLoggersLock.read {
                for (extraLogger in extraLoggers) {
                    try {
                        extraLogger.info(throwable, message)
                    } catch (e: Exception) {
                    }
                }
            }
        }.onFailure {
            it.printStackTrace()
        }
    }

    override fun warn(throwable: Throwable?, message: (() -> String)?) {
        runCatching {
            loggersLock.read {
                for (logger in loggers) {
                    try {
                        logger.warn(throwable, message)
                    } catch (e: Exception) {
                    }
                }
            }
            extraLoggersLock.read {
                for (extraLogger in extraLoggers) {
                    try {
                        extraLogger.warn(throwable, message)
                    } catch (e: Exception) {
                    }
                }
            }
        }.onFailure {
            it.printStackTrace()
        }
    }

    override fun debug(throwable: Throwable?, message: (() -> String)?) {
        runCatching {
            loggersLock.read {
                for (logger in loggers) {
                    try {
                        logger.debug(throwable, message)
                    } catch (e: Exception) {
                    }
                }
            }
            extraLoggersLock.read {
                for (extraLogger in extraLoggers) {
                    try {
                        extraLogger.debug(throwable, message)
                    } catch (e: Exception) {
                    }
                }
            }
        }.onFailure {
            it.printStackTrace()
        }
    }

    override fun log(record: LogRecord?, throwable: Throwable?, vararg messageParams: Any?) {
        runCatching {
            loggersLock.read {
                for (logger in loggers) {
                    try {
                        logger.log(record, throwable, *messageParams)
                    } catch (e: Exception) {
                    }
                }
            }
            extraLoggersLock.read {
                for (extraLogger in extraLoggers) {
                    try {
                        extraLogger.log(record, throwable, *messageParams)
                    } catch (e: Exception) {
                    }
                }
            }
        }.onFailure {
            it.printStackTrace()
        }
    }

    override fun verbose(throwable: Throwable?, message: (() -> String)?) {
        runCatching {
            loggersLock.read {
                for (logger in loggers) {
                    try {
                        logger.verbose(throwable, message)
                    } catch (e: Exception) {
                    }
                }
            }
            extraLoggersLock.read {
                for (extraLogger in extraLoggers) {
                    try {
                        extraLogger.verbose(throwable, message)
                    } catch (e: Exception) {
                    }
                }
            }
        }.onFailure {
            it.printStackTrace()
        }
    }

    override fun error(throwable: Throwable?, message: (() -> String)?) {
        runCatching {
            loggersLock.read {
                for (logger in loggers) {
                    try {
                        logger.error(throwable, message)
                    } catch (e: Exception) {
                    }
                }
            }
            extraLoggersLock.read {
                for (extraLogger in extraLoggers) {
                    try {
                        extraLogger.error(throwable, message)
                    } catch (e: Exception) {
                    }
                }
            }
        }.onFailure {
            it.printStackTrace()
        }
    }

    abstract class AbstractLogger : Logger2 {

        /**
         * Check whether the support logging system property is set.
         *
         * @return `true` if the support logging system property is set
         */
        private val isSupportLoggingEnabled: Boolean
            get() = runCatching {
                // Only the property's presence matters. A SecurityException or any other failure
                // reads as disabled.
                val value = System.getProperty("com.zalbetia.mxo.internal.enablesupportlogging")
                value != null
            }.getOrElse {
                false
            }

        open fun isLoggable(level: LogLevel, component: Component): Boolean {
            return runCatching {
                // Check logging level is currently enabled
                val levels = getLevels()
                val levelsSize = levels.size
                val isLoggableLevel = when {
                    levelsSize == 0 -> false
                    // With exactly one enabled level it acts as a minimum, so any level whose
                    // ordinal is at least that level's ordinal passes; with two or more, only the
                    // listed levels pass. Adding a second level therefore switches from threshold
                    // to exact matching.
                    levelsSize == 1 -> level.ordinal >= levels.first().ordinal &&
                        levels.first() != LogLevel.NONE
                    else /* levelsSize > 1 */ -> levels.contains(level) &&
                        !levels.contains(LogLevel.NONE)
                }
                // Check logging component is currently enabled
                val components = getComponents()
                val componentsSize = components.size
                val isLoggableComponent = when {
                    componentsSize == 0 -> false
                    // A lone ANY matches every component, but with two or more components ANY is
                    // only an ordinary member. Since info, warn, debug, verbose and error always
                    // pass ANY, a multi-component set must list ANY for those calls to pass.
                    componentsSize == 1 -> (
                        component.ordinal == components.first().ordinal
                            || components.first() == Component.ANY
                        ) && components.first() != Component.NONE
                    else /* componentsSize > 1 */ -> components.contains(component) &&
                        !components.contains(Component.NONE)
                }
                (isLoggableLevel && isLoggableComponent) || isSupportLoggingEnabled
            }.getOrElse {
                it.printStackTrace()
                false
            }
        }

        override fun info(throwable: Throwable?, message: (() -> String)?) {
            runCatching {
                val logLevel = LogLevel.INFO
                val logComponent = Component.ANY
                // The message lambda runs only after the filter passes, so building a filtered-out
                // message costs nothing.
                if (isLoggable(logLevel, logComponent)) {
                    writeMessage(logLevel, logComponent, message?.invoke(), throwable)
                }
            }.onFailure {
                it.printStackTrace()
            }
        }

        override fun warn(throwable: Throwable?, message: (() -> String)?) {
            runCatching {
                val logLevel = LogLevel.WARN
                val logComponent = Component.ANY
                if (isLoggable(logLevel, logComponent)) {
                    writeMessage(logLevel, logComponent, message?.invoke(), throwable)
                }
            }.onFailure {
                it.printStackTrace()
            }
        }

        override fun debug(throwable: Throwable?, message: (() -> String)?) {
            runCatching {
                val logLevel = LogLevel.DEBUG
                val logComponent = Component.ANY
                if (isLoggable(logLevel, logComponent)) {
                    writeMessage(logLevel, logComponent, message?.invoke(), throwable)
                }
            }.onFailure {
                it.printStackTrace()
            }
        }

        override fun log(record: LogRecord?, throwable: Throwable?, vararg messageParams: Any?) {
            // A null record is silently ignored.
            if (record != null) {
                runCatching {
                    if (isLoggable(record.level, record.component)) {
                        // Grab the record's message
                        val text = "${record.number}: ${record.message}"
                        writeMessage(record.level, record.component, text, throwable, *messageParams)
                    }
                }.onFailure {
                    it.printStackTrace()
                }
            }
        }

        override fun verbose(throwable: Throwable?, message: (() -> String)?) {
            runCatching {
                val logLevel = LogLevel.VERBOSE
                val logComponent = Component.ANY
                if (isLoggable(logLevel, logComponent)) {
                    writeMessage(logLevel, logComponent, message?.invoke(), throwable)
                }
            }.onFailure {
                it.printStackTrace()
            }
        }

        override fun error(throwable: Throwable?, message: (() -> String)?) {
            runCatching {
                val logLevel = LogLevel.ERROR
                val logComponent = Component.ANY
                if (isLoggable(logLevel, logComponent)) {
                    writeMessage(logLevel, logComponent, message?.invoke(), throwable)
                }
            }.onFailure {
                it.printStackTrace()
            }
        }

        /**
         * Derived classes implement this function to write out the
         * final message.
         *
         * @param level     The <code>LogLevel</code> instance to log
         * @param component The <code>Component</code> instance to log
         * @param message   The <code>String</code> to log
         * @param throwable The <code>Throwable</code> to log
         */
        protected abstract fun write(
            level: LogLevel,
            component: Component,
            message: String,
            throwable: Throwable?
        )

        /**
         * If both the message and the throwable are null
         * then nothing is written.
         *
         * If the message is empty and a throwable was provided
         * then the stack trace is used as the message.
         *
         * Otherwise the message may use format specifiers, and
         * if there is a throwable, the string representation of
         * the stack trace is appended to the message.
         *
         * @param logLevel  The received LogLevel object
         * @param component The <code>Component</code> enum
         * @param message   The message to be transformed
         * @param throwable The throwable to be transformed
         * @param params    The params to use in conjunction
         * with the message
         */
        private fun writeMessage(
            logLevel: LogLevel,
            component: Component,
            message: String?,
            throwable: Throwable?,
            vararg params: Any?
        ) {
            if (message == null && throwable == null) {
                return
            }
            val text = message ?: ""
            val messageText = if (text.isEmpty()) {
                // An empty message with a throwable yields just the stack trace, and any params
                // are ignored.
                throwable?.let { stackTraceToString(it) } ?: ""
            } else {
                var formatted = text
                if (params.isNotEmpty()) {
                    try {
                        // Formatting happens only when params are given, so a bare message
                        // containing % is written as is. A missing argument keeps the raw text;
                        // other format errors escape to the caller's runCatching and the message
                        // is dropped. For example, "%s of %d" with ("a", 3) gives "a of 3", but
                        // with only ("a") the raw "%s of %d" is kept.
                        formatted = String.format(text, *params)
                    } catch (e: MissingFormatArgumentException) {
                    }
                }
                if (throwable != null) {
                    // The throwable is also passed on to write, so an implementation that prints
                    // it again would show the trace twice.
                    formatted + "\n" + stackTraceToString(throwable)
                } else {
                    formatted
                }
            }
            write(logLevel, component, messageText, throwable)
        }

        companion object {
            /**
             * Return a string representation of the stack trace
             *
             * @param throwable The <code>Throwable</code> exception
             * @return The string representation of the stack trace
             */
            private fun stackTraceToString(throwable: Throwable): String {
                return try {
                    StringWriter(256).use { stringWriter ->
                        PrintWriter(stringWriter, false).use { printWriter ->
                            throwable.printStackTrace(printWriter)
                            // The buffer must be flushed before reading, or the captured text may
                            // be incomplete. On failure an empty string is returned, so the
                            // message is written without a trace.
                            printWriter.flush()
                            stringWriter.toString()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }
            }
        }
    }
}
