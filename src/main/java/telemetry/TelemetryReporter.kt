/*
 * Contract for reporting framework telemetry, where data and every field may be null.
 */
package telemetry

interface TelemetryReporter {
    data class TelemetryData(
        val name: String? = "",
        val version: String? = "",
        val sdkVersion: String? = ""
    )

    fun report(data: TelemetryData?)
}
