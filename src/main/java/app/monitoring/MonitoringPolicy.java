/*
 * Answers what may be collected by comparing event types and feature checks against the level and
 * crash flag of one MonitoringConfig. FULL_POLICY enables user behavior and crash reporting, while
 * OFF_POLICY holds a config with everything off.
 */
package app.monitoring;

import agent.EventType;

/**
 * Decides which monitoring information is collected,
 * based on a {@link MonitoringConfig}.
 */
public class MonitoringPolicy {

	public static final MonitoringPolicy FULL_POLICY = new MonitoringPolicy(
		new MonitoringConfig.MonitoringConfigBuilder()
			.setLevel(MonitoringLevel.USER_BEHAVIOR)
			.setCrashReporting(true)
			.setRecording(false)
			.build());

	public static final MonitoringConfig OFF_POLICY = new MonitoringConfig.MonitoringConfigBuilder()
		.setLevel(MonitoringLevel.OFF)
		.setCrashReporting(false)
		.setRecording(false)
		.build();

	private final MonitoringConfig config;

	public MonitoringPolicy(MonitoringConfig config) {
		this.config = config;

	}

	public boolean isUserBehaviorTracking() {
		return config.getLevel() == MonitoringLevel.USER_BEHAVIOR;
	}

	public boolean isPerformanceEnabled() {
		// Relies on the declaration order OFF, PERFORMANCE, USER_BEHAVIOR, so PERFORMANCE and
		// USER_BEHAVIOR both pass.
		return config.getLevel().ordinal() >= MonitoringLevel.PERFORMANCE.ordinal();
	}

	public MonitoringConfig getConfig() {
		return config;
	}

	public boolean isUserBehaviorRecording() {
		return config.getLevel() == MonitoringLevel.USER_BEHAVIOR;
	}

	public boolean isAllowed(EventType actionType) {
		if (actionType == EventType.CRASH) {
			return config.isCrashReporting();
		}

		// This event is allowed only when the level is OFF, the reverse of the level rule below.
		if (actionType == EventType.ACTION_AUTO_LOADING_APP) {
			return config.getLevel() == MonitoringLevel.OFF;
		}

		// An event needing USER_BEHAVIOR (ordinal 2) under PERFORMANCE (1) is rejected.
		if (actionType.getRequiredLevel().ordinal() > config.getLevel().ordinal()) {
			return false;
		}
		return true;
	}

}
