/*
 * Exposes the enabled flag of the shared MonitoringState instance as a static check.
 */
package app.monitoring;

import state.MonitoringState;

public final class MonitoringFlags {

	public static boolean isEnabled() {
		return MonitoringState.instance.isEnabled();
	}
}
