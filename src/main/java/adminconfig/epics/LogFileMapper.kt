/*
 * Maps a log directory to a fixed nested log path beneath it.
 */
package adminconfig.epics

import java.io.File

internal object LogFileMapper : (String?) -> File {

    override fun invoke(logDirectory: String?) = File(logDirectory, "com/zalbetia/mxo/mxo_log")
}
