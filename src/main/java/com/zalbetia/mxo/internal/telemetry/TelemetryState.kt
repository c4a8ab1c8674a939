/*
 * Groups six telemetry version and framework strings, each defaulting to empty when omitted.
 */
package com.zalbetia.mxo.internal.telemetry

data class TelemetryState(
    val gradleVersion: String = "",
    val gradleAndroidVersion: String = "",
    val gradleOrchestrationVersion: String = "",
    val framework: String = "",
    val frameworkVersion: String = "",
    val frameworkSdkVersion: String = ""
)
