/*
 * Holds three public constant version strings under Gradle-related names for other code to read.
 */
package com.zalbetia.mxo.internal.constants;

public final class OrchestrationTelemetryDeclarations {

    public static final String gradleOrchestrationVersion = "1.1.0";
    public static final String gradleAndroidVersion = "7.4.2";
    public static final String gradleVersion = "7.6";
}
