/*
 * Models a releases load as one of three states: failure with a log record and cause, success with
 * releases, or idle.
 */
package app.config

import app.logging2.LogRecord

internal sealed class ReleasesLoadResult {
  data class ReleasesLoadFailure internal constructor(
    val systemCode: LogRecord,
    val throwable: Throwable
  ) : ReleasesLoadResult()

  data class ReleasesLoadSuccess internal constructor(
    val releases: List<Release>
  ) : ReleasesLoadResult()

  object ReleasesLoadIdle : ReleasesLoadResult()
}
