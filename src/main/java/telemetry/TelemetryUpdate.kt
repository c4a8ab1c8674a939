/*
 * Actions for the telemetry reducer: one sets the framework fields, the other the Gradle and
 * orchestration versions, and unset fields default to empty strings.
 */
package telemetry

sealed class TelemetryUpdate {
    data class TelemetryUpdateFramework(
        val framework: String = "",
        val frameworkVersion: String = "",
        val frameworkSdkVersion: String = ""
    ) : TelemetryUpdate()

    data class TelemetryUpdateOrchestration(
        val gradleVersion: String = "",
        val gradleAndroidVersion: String = "",
        val gradleOrchestrationVersion: String = ""
    ) : TelemetryUpdate()
}
