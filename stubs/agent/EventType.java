package agent;

import app.monitoring.MonitoringLevel;

/**
 * Stand-in for the beacon monitoring SDK's event types that MonitoringPolicy names, each with the
 * monitoring level it needs to be collected.
 */
public enum EventType {
	CRASH(MonitoringLevel.OFF),
	ACTION_AUTO_LOADING_APP(MonitoringLevel.OFF);

	private final MonitoringLevel requiredLevel;

	EventType(MonitoringLevel requiredLevel) {
		this.requiredLevel = requiredLevel;
	}

	public MonitoringLevel getRequiredLevel() {
		return requiredLevel;
	}
}
