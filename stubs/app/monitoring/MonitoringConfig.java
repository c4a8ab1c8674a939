package app.monitoring;

/**
 * Stand-in for the beacon monitoring SDK's data-collection settings that MonitoringPolicy reads:
 * the level, whether crashes are reported and whether sessions are recorded.
 */
public final class MonitoringConfig {
	private final MonitoringLevel level;
	private final boolean crashReporting;
	private final boolean recording;

	private MonitoringConfig(MonitoringConfigBuilder builder) {
		this.level = builder.level;
		this.crashReporting = builder.crashReporting;
		this.recording = builder.recording;
	}

	public MonitoringLevel getLevel() {
		return level;
	}

	public boolean isCrashReporting() {
		return crashReporting;
	}

	public static class MonitoringConfigBuilder {
		private MonitoringLevel level = MonitoringLevel.OFF;
		private boolean crashReporting;
		private boolean recording;

		public MonitoringConfigBuilder setLevel(MonitoringLevel level) {
			this.level = level;
			return this;
		}

		public MonitoringConfigBuilder setCrashReporting(boolean crashReporting) {
			this.crashReporting = crashReporting;
			return this;
		}

		public MonitoringConfigBuilder setRecording(boolean recording) {
			this.recording = recording;
			return this;
		}

		public MonitoringConfig build() {
			return new MonitoringConfig(this);
		}
	}
}
