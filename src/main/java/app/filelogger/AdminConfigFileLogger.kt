/*
 * Writes log messages to hourly log files in a directory taken from the flow store, and removes
 * old log files. When logging is on, the object joins CompositeLogger, and its write method puts
 * each message into a shared flow. initialize starts three coroutines on one io scope: one drains
 * that flow into the file, one turns logging on or off from shareAllowed, and one follows the
 * logFile directory. A single Mutex keeps these collectors and destroy from touching the file at
 * the same time. While enabled, the object also installs a default uncaught exception handler that
 * logs the crash and then passes it to the handler that was there before.
 */
package app.filelogger

import adminconfig.epics.logFile
import adminconfig.epics.shareAllowed
import app.diagnostics.FileLoggingError
import app.dispatchers.DispatcherProvider
import app.logging2.Component
import app.logging2.CompositeLogger
import app.logging2.LogLevel
import app.logging2.Logger2
import app.store.MapState
import app.store.StoreApi
import app.util.Destroyable
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import file.factory.FileFactory
import file.factory.FileWriterFactory
import java.io.File
import java.io.FileWriter
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Admin Config Logger using File
 */
object AdminConfigFileLogger : CompositeLogger.AbstractLogger(), Destroyable {

    /**
     * Created lazily by getScope; destroy cancels it and sets it to null, so a later initialize
     * builds a new scope.
     */
    private var scope: CoroutineScope? = null
    /**
     * Created lazily by getLogMessages, but write reads the field directly, so messages written
     * before initialize creates the flow are dropped without an error.
     */
    private var logMessages: MutableSharedFlow<String>? = null

    // serializes log file access between the collectors and destroy
    private val mutex = Mutex()

    /**
     * Lets getScope check for a scope under the cheaper read lock and create one only under the
     * write lock.
     */
    private val scopeLock = ReentrantReadWriteLock()

    private val flowLock = ReentrantReadWriteLock()

    /**
     * These three jobs are children of scope, so cancelling scope in destroy stops them, and
     * destroy then clears the references.
     */
    private var messageJob: Job? = null
    private var directoryJob: Job? = null
    private var fileJob: Job? = null

    /**
     * Writer for currentLogFile; switchLogFile opens it, and closeWriter closes it and sets it to
     * null.
     */
    private var logWriter: FileWriter? = null
    private var logDirectory: File? = null
    /**
     * Absolute path of the open file; switchLogFile compares it with the path for the current hour
     * to decide when to rotate.
     */
    private var currentLogFile: String = ""

    /**
     * Handler that was installed before this logger's own; uncaught exceptions are passed on to
     * it.
     */
    private var previousHandler: Thread.UncaughtExceptionHandler? = null

    /**
     * 24 hours, which is 86,400,000 ms; files last modified earlier than that are purged.
     */
    private val maxLogAgeMillis: Long = 24.hours.inWholeMilliseconds
    /**
     * Atomic because write and the crash handler read it on caller threads without taking the
     * mutex.
     */
    private val enabled: AtomicBoolean = AtomicBoolean(false)

    /**
     * Checks the log directory for log files older than maxAge and deletes them
     * @param directory directory containing log files
     * @param delete Force deletion
     */
    private fun deleteFiles(
        directory: File?,
        delete: Boolean = false
    ) {
        directory ?: return
        // For example, a current time of 100,000,000 ms gives a cutoff of 13,600,000 ms.
        val maxTimestamp: Long = Date().time - maxLogAgeMillis
        // listFiles returns null when the path is not a readable directory; that case becomes an
        // empty array, so nothing is deleted.
        val logFiles = directory.listFiles() ?: arrayOf()
        if (delete) {
            // delete all logs
            logFiles.forEach { file ->
                file.delete()
            }
        } else {
            // purge old logs
            logFiles.toList()
                .filter {
                    it.lastModified() < maxTimestamp
                }
                .forEach {
                    it.delete()
                }
        }
    }

    /**
     * Disables logging to File
     */
    private fun disableFileLogging() {
        // Cleared first, so the crash handler and the collectors stop writing before the writer is
        // closed.
        enabled.set(false)
        try {
            // restore previous handler, if it wasn't ours
            previousHandler?.also {
                // previousHandler is not cleared here, so a later enable keeps chaining to the
                // same handler.
                Thread.setDefaultUncaughtExceptionHandler(it)
            }
            logWriter?.also {
                closeWriter(it)
            }
            logWriter = null
        } catch (e: Exception) {
            logger().error(FileLoggingError.UNHANDLED_EXCEPTION_THROWN, e)
        } finally {
            // Runs in finally, so the logger leaves CompositeLogger even if closing the writer
            // throws.
            CompositeLogger.removeExtraLogger(this)
        }
    }

    /**
     * Enables logging to File
     */
    private fun enableFileLogging() {
        try {
            // The handler is remembered only if none is stored yet and the current one has a
            // canonical name that does not contain this object's class name; a null handler or a
            // null canonical name makes the comparison false, so nothing is stored.
            if (
                previousHandler == null &&
                Thread.getDefaultUncaughtExceptionHandler()
                    ?.javaClass
                    ?.canonicalName
                    ?.contains(this.javaClass.name) == false
            ) {
                // only remember the previous handler if it isn't us
                previousHandler = Thread.getDefaultUncaughtExceptionHandler()
            }
            // Installed again on every enable; any thrown exception leaves enabled unchanged and
            // leads to disableFileLogging.
            Thread.setDefaultUncaughtExceptionHandler {
                thread,
                throwable ->
                handleUncaughtException(thread, throwable)
            }
            CompositeLogger.addExtraLogger(this)
            enabled.set(true)
        } catch (e: Exception) {
            logger().error(FileLoggingError.ENABLE_LOG_TO_FILE_LOGGER_ERROR, e)
            disableFileLogging()
        }
    }

    /**
     * Handle Uncaught Exceptions
     */
    private fun handleUncaughtException(
        thread: Thread,
        throwable: Throwable
    ) {
        // Written and flushed directly, since the process may end before a queued message is
        // collected.
        if (enabled.get()) {
            // Runs on the crashing thread without the mutex, so it can write while a collector is
            // writing.
            writeLogLine("${FileLoggingError.UNHANDLED_EXCEPTION_THROWN.message}\n${throwable.stackTraceToString()}")
            try {
                logWriter?.flush()
            } catch (e: Exception) {
                logger().error(FileLoggingError.PERSIST_LOG_TO_FILE_FAILURE, e)
            }
        }
        // Called even when logging is disabled, so the earlier handler always sees the crash.
        previousHandler?.uncaughtException(
            thread,
            throwable
        )
    }

    /**
     * Closes the open File writer
     */
    private fun closeWriter(
        fileWriter: FileWriter?
    ) {
        try {
            // If the marker write or the flush throws, the finally block still clears the field
            // and closes the writer.
            fileWriter?.write("End of File")
            fileWriter?.flush()
        } finally {
            // Identity check, so the field is cleared only when it still holds the writer being
            // closed.
            if (logWriter === fileWriter) {
                logWriter = null
            }
            fileWriter?.close()
        }
    }

    /**
     * Gets the current day of the month
     */
    private fun currentDay(): Int {
        val now: Calendar = Calendar.getInstance()
        // With currentHour this gives names such as MXO_Log_5_14 for the 5th of the month at
        // 14:xx.
        return now.get(Calendar.DAY_OF_MONTH)
    }

    /**
     * Gets the current hour of the day
     */
    private fun currentHour(): Int {
        val now: Calendar = Calendar.getInstance()
        return now.get(Calendar.HOUR_OF_DAY)
    }

    /**
     * Gets the File factory
     */
    private fun getFileFactory(): FileFactory {
        // Falls back to DEFAULT when no locator exists or the located service has another type.
        return (ServiceLocator.instance?.locate(ServiceLocatorKeyCommon.COMMON_FILE_FACTORY) as? FileFactory) ?: FileFactory.DEFAULT
    }

    /**
     * Gets the File Writer factory
     */
    private fun getFileWriterFactory(): FileWriterFactory {
        return (ServiceLocator.instance?.locate(ServiceLocatorKeyCommon.COMMON_FILE_WRITER_FACTORY) as? FileWriterFactory) ?: FileWriterFactory.DEFAULT
    }

    /**
     * Gets the Logger
     */
    private fun logger(): Logger2 {
        return (
            ServiceLocator.instance
                ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
            ) ?: Logger2.DEFAULT_LOGGER
    }

    /**
     * Gets the log messages
     */
    private fun getLogMessages(): SharedFlow<String> =
        flowLock.read { logMessages } ?: flowLock.write {
            // Checked again under the write lock so that callers racing here share one flow. With
            // 1,000 extra buffer slots, tryEmit fails only when slow subscribers have filled the
            // buffer; with no subscribers the message is dropped but counted as a success.
            logMessages ?: MutableSharedFlow<String>(extraBufferCapacity = 1_000)
                .apply { logMessages = this }
        }

    /**
     * Gets the coroutine scope
     */
    private fun getScope(): CoroutineScope = scopeLock.read { scope } ?: scopeLock.write {
        // Second check under the write lock, so only one scope is ever stored.
        scope ?: CoroutineScope(
            (
                (
                    ServiceLocator.instance
                        ?.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider
                    ) ?: DispatcherProvider.DEFAULT
                ).io
        ).apply {
            scope = this
        }
    }

    /**
     * Get the Flow State Store
     */
    @Suppress("UNCHECKED_CAST")
    private fun getFlowStore(): StoreApi<MapState> = (
        ServiceLocator.instance
            ?.locate(ServiceLocatorKeyState.FLOW_STORE) as? StoreApi<MapState>
        ) ?: StoreApi.EMPTY_STORE

    /**
     * Sends the message to the log file
     */
    private fun writeLogLine(
        message: String
    ) {
        // Local copy, so the null check and the write use the same writer even if another thread
        // replaces the field.
        val writer = logWriter
        if (writer == null) {
            logger().error(
                FileLoggingError.LOG_FILE_WRITER_WAS_NULL, null, currentLogFile
            )
        } else {
            try {
                with(Date()) {
                    val formattedDate = DateFormat.getDateTimeInstance().format(this)
                    // Not flushed here; only the crash handler and closeWriter flush.
                    writer.write("$formattedDate: $message \n")
                }
            } catch (e: Exception) {
                logger().error(FileLoggingError.PERSIST_LOG_TO_FILE_FAILURE, e)
            }
        }
    }

    /**
     * Opens a writer for the current hour, creating a new log file if needed
     */
    private fun switchLogFile() {
        val directory = logDirectory
        if (directory == null) {
            logger().error(FileLoggingError.LOG_FILE_DIRECTORY_ERROR)
        } else if (directory.exists().not() && directory.mkdirs().not()) {
            logger().error(FileLoggingError.LOG_FILE_DIRECTORY_ERROR)
        } else {
            val logFileName = buildString {
                append("MXO_Log_")
                append(currentDay())
                append("_")
                append(currentHour())
            }
            with(
                getFileFactory().resolveFile(
                    directory,
                    logFileName
                )
            ) {
                // Reopens when the hour's file name changes or when a disable has closed the
                // writer; old files are purged only at this point.
                if (currentLogFile != absolutePath || logWriter == null) {
                    deleteFiles(directory)
                    logWriter?.also {
                        closeWriter(it)
                    }
                    logWriter = null
                    createNewFile()
                    logWriter = getFileWriterFactory().openWriter(this, true)
                    currentLogFile = absolutePath
                }
            }
        }
    }

    /**
     * Clean up resources
     */
    override fun destroy() {
        // Blocks the caller until any collector holding the mutex has finished its current write.
        runBlocking {
            mutex.withLock {
                disableFileLogging()
                try {
                    scopeLock.write {
                        // Cancelling the scope also cancels messageJob, directoryJob and fileJob,
                        // since they were launched in it.
                        scope?.cancel()
                        scope = null
                        messageJob = null
                        directoryJob = null
                        fileJob = null
                    }
                } catch (e: Throwable) {
                    logger().error(FileLoggingError.UNHANDLED_EXCEPTION_THROWN, e)
                }
                try {
                    flowLock.write {
                        logMessages = null
                    }
                } catch (e: Throwable) {
                    logger().error(FileLoggingError.UNHANDLED_EXCEPTION_THROWN, e)
                }
                // Reset to null, so a later initialize treats the first directory as new and does
                // not delete anything.
                logDirectory = null
                currentLogFile = ""
            }
        }
    }

    /**
     * Decides if messages of the [component] are sent to the file
     */
    override fun isLoggable(
        level: LogLevel,
        component: Component
    ): Boolean = component != Component.FILELOGGING && enabled.get()

    /**
     * Offers the message to the flow buffer
     */
    override fun write(
        level: LogLevel,
        component: Component,
        message: String,
        throwable: Throwable?
    ) {
        try {
            if (isLoggable(level, component)) {
                // tryEmit does not suspend, so callers are never blocked; it returns false only
                // when the buffer is full.
                val forLogging: Boolean = logMessages?.tryEmit(
                    value = message
                ) ?: true
                if (forLogging.not()) {
                    logger().error(FileLoggingError.ERROR_OFFERING_MESSAGE)
                }
            }
        } catch (e: Throwable) {
            logger().error(FileLoggingError.UNHANDLED_EXCEPTION_THROWN, e)
        }
    }

    /**
     * Initialize
     */
    fun initialize() {
        // switchLogFile runs before each message, so the first message after an hour change goes
        // into the new file.
        messageJob = getScope().launch {
            getLogMessages().collect { message ->
                try {
                    mutex.withLock {
                        if (enabled.get()) {
                            switchLogFile()
                            writeLogLine(message)
                        }
                    }
                } catch (e: Exception) {
                    logger().error(FileLoggingError.UNHANDLED_EXCEPTION_THROWN, e)
                }
            }
        }
        // UNDISPATCHED starts this collector on the calling thread until its first suspension, so
        // the store flow is subscribed to before initialize returns.
        directoryJob = getScope().launch(start = CoroutineStart.UNDISPATCHED) {
            getFlowStore()
                .sharedFlow
                .map {
                    shareAllowed(it)
                }.collect { enabled ->
                    mutex.withLock {
                        try {
                            if (enabled) {
                                enableFileLogging()
                                // Opens the file right away once logging is enabled, so the writer
                                // exists before the next message arrives.
                                switchLogFile()
                            } else {
                                disableFileLogging()
                            }
                        } catch (e: Exception) {
                            logger().error(FileLoggingError.UNHANDLED_EXCEPTION_THROWN, e)
                        }
                    }
                }
        }
        fileJob = getScope().launch {
            getFlowStore()
                .sharedFlow
                .map {
                    logFile(it)
                }.collect { directory ->
                    try {
                        mutex.withLock {
                            // When both the stored and the new directory are null, the condition
                            // is still true, and the block just stores null again.
                            if (logDirectory == null || logDirectory != directory) {
                                // new directory
                                logDirectory?.also {
                                    // Removes every file in the old directory first, because
                                    // File.delete cannot remove a directory that still has files
                                    // in it.
                                    deleteFiles(it, true)
                                }
                                logDirectory?.delete()
                                logDirectory = directory
                                if (enabled.get()) {
                                    // The new directory gives a different absolute path, so
                                    // switchLogFile closes the old writer and opens a file here.
                                    switchLogFile()
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        logger().error(FileLoggingError.UNHANDLED_EXCEPTION_THROWN, e)
                    }
                }
        }
    }
}
