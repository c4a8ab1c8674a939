package app.monitoring;

/**
 * Stand-in for the beacon monitoring SDK's instrumentation flavours that ConfigurationPreset names:
 * a plain app and a Cordova (hybrid) app.
 */
public enum ReportFormat {
	PLAIN,
	CORDOVA
}
