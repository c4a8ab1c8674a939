package state;

/**
 * Stand-in for the beacon monitoring SDK's agent state that MonitoringFlags reads. The agent itself
 * is not part of this build and never starts, so monitoring is not enabled.
 */
public final class MonitoringState {
	public static final MonitoringState instance = new MonitoringState();

	private MonitoringState() {
	}

	public boolean isEnabled() {
		return false;
	}
}
