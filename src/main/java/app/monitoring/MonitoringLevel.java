package app.monitoring;

/**
 * The monitoring levels.
 */
public enum MonitoringLevel {

	/**
	 * No monitoring
	 */
	OFF(0),

	/**
	 * Performance monitoring only
	 */
	PERFORMANCE(1),

	/**
	 * Performance and user behavior monitoring
	 */
	USER_BEHAVIOR(2);

	/**
	 * Return the monitoring level based on the specified value used in the JavaScript interface.
	 * @param value the monitoring level value from the JavaScript interface
	 * @return the monitoring level
	 */
	public static MonitoringLevel fromJavaScriptValue(int value) {
		// Compares against the constants' own values rather than literals, so renumbering a
		// constant changes this mapping as well.
		if (value == OFF.javaScriptValue) {
			return OFF;
		} else if (value == PERFORMANCE.javaScriptValue) {
			return PERFORMANCE;
		} else {
			// Invalid values default to USER_BEHAVIOR
			return USER_BEHAVIOR;
		}
	}

	/**
	 * MonitoringPolicy compares ordinals, not this value, so the declaration order OFF,
	 * PERFORMANCE, USER_BEHAVIOR must stay.
	 */
	private final int javaScriptValue;

	MonitoringLevel(int javaScriptValue) {
		this.javaScriptValue = javaScriptValue;
	}

	/**
	 * Return the value used for this monitoring level in the JavaScript interface.
	 * @return the value used in the JavaScript interface
	 */
	public int getJavaScriptValue() {
		return javaScriptValue;
	}
}
