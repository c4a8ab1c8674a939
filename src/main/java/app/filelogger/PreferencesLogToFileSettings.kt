/*
 * Keeps the log-to-file switch and the log directory path in a PrefsStore under two fixed keys, so
 * each getter reads back what its setter wrote. Logging is off and the path is empty until they
 * are set.
 */
package app.filelogger

import app.prefs.PrefsStore

public class PreferencesLogToFileSettings(
  private val preferences: PrefsStore,
) : LogToFileSettings {

  override suspend fun isLogToFileEnabled(): Boolean {
    return preferences.getBoolean(LOG_TO_FILE_ENABLED_KEY, default = false)
  }

  override suspend fun setLogToFileEnabled(enabled: Boolean) {
    preferences.putBoolean(LOG_TO_FILE_ENABLED_KEY, enabled)
  }

  override suspend fun getLogDirectoryPath(): String {
    return preferences.getString(LOG_TO_FILE_PATH_KEY, default = "")
  }

  override suspend fun setLogDirectoryPath(
    path: String,
  ) {
    preferences.putString(LOG_TO_FILE_PATH_KEY, path)
  }

  /**
   * Renaming these keys leaves values saved under the old names unread.
   */
  private companion object {
    private const val LOG_TO_FILE_ENABLED_KEY = "one-log-to-file-enabled"
    private const val LOG_TO_FILE_PATH_KEY = "one-log-to-file-directory-path"
  }
}
