package app.logging2

/**
 * Passes each log entry on to [logWriter], skipping entries whose level or component has no counterpart there.
 */
@Suppress("unused")

class LogWriterAdapter(private val logWriter: logwriter.Consent) : CompositeLogger.AbstractLogger() {

    override fun write(level: LogLevel, component: Component, message: String, e: Throwable?) {
        val logWriterLevel = level.toLogWriterLevel()
        val logWriterComponent = component.toLogWriterComponent()
        // A level or component with no same-named constant in logwriter maps to null, so the entry
        // is dropped instead of failing the write.
        if (logWriterLevel != null && logWriterComponent != null) {
            logWriter.write(logWriterLevel, logWriterComponent, message, e)
        }
    }
}
