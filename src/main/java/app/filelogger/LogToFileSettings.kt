package app.filelogger

/**
 * Settings for the log to file feature
 */
public interface LogToFileSettings {
  /**
   * Every accessor suspends, so it must be called from a coroutine.
   */
  public suspend fun isLogToFileEnabled(): Boolean

  public suspend fun setLogToFileEnabled(enabled: Boolean)

  public suspend fun getLogDirectoryPath(): String

  public suspend fun setLogDirectoryPath(path: String)
}
