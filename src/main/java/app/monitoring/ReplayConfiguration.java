package app.monitoring;

/**
 * Session replay settings.
 */
public final class ReplayConfiguration {


	public static ReplayConfigurationBuilder builder() {
		return new ReplayConfigurationBuilder();
	}
	/**
	 * Capture off, retention time 0, protocol version 1, self monitoring 0.
	 */
	static final ReplayConfiguration DEFAULT = ReplayConfiguration.builder().build();
	private final boolean capture;
	private final int retentionTime;
	private final int protocolVersion;
	private final int selfMonitoring;

	/**
	 * Compares the same four fields that hashCode and toString use; keep all three in step when
	 * adding a field.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		ReplayConfiguration that = (ReplayConfiguration) o;

		return capture == that.capture
			&& retentionTime == that.retentionTime
			&& protocolVersion == that.protocolVersion
			&& selfMonitoring == that.selfMonitoring;
	}

	/**
	 * Gets protocol version.
	 *
	 * @return the protocol version
	 */
	public int getProtocolVersion() {
		return protocolVersion;
	}

	/**
	 * Gets retention time.
	 *
	 * @return the retention time
	 */
	public int getRetentionTime() {
		return retentionTime;
	}

	/**
	 * Whether capturing is enabled.
	 *
	 * @return the capture flag
	 */
	public boolean isCapture() {
		return capture;
	}

	@Override
	public int hashCode() {
		int result = (capture ? 1 : 0);
		result = 31 * result + retentionTime;
		result = 31 * result + protocolVersion;
		result = 31 * result + selfMonitoring;
		return result;
	}

	/**
	 * Creates a builder initialized with this configuration.
	 *
	 * @return the replay configuration builder
	 */
	public ReplayConfigurationBuilder toBuilder() {
		// The builder receives a copy of every field; modifying it never changes this instance,
		// whose fields are final primitives.
		return new ReplayConfigurationBuilder(this);
	}

	@Override
	public String toString() {
		return "ReplayConfiguration{" +
			"capture=" + capture +
			", retentionTime=" + retentionTime +
			", protocolVersion=" + protocolVersion +
			", selfMonitoring=" + selfMonitoring +
			'}';
	}

	/**
	 * Only the builder can create instances, so every configuration starts from the builder
	 * defaults or from a copy.
	 */
	private ReplayConfiguration(ReplayConfigurationBuilder replayConfigurationBuilder) {
		this.capture = replayConfigurationBuilder.capture;
		this.retentionTime = replayConfigurationBuilder.retentionTime;
		this.protocolVersion = replayConfigurationBuilder.protocolVersion;
		this.selfMonitoring = replayConfigurationBuilder.selfMonitoring;
	}


	/**
	 * Builder for {@link ReplayConfiguration}.
	 */
	public static class ReplayConfigurationBuilder {

		/**
		 * These defaults define DEFAULT; changing one changes DEFAULT and every configuration
		 * built without setting that field.
		 */
		private boolean capture        = false;
		private int     retentionTime  = 0;
		private int     protocolVersion = 1;
		private int     selfMonitoring  = 0;

		/**
		 * Instantiates a new Replay configuration builder with default values.
		 */
		public ReplayConfigurationBuilder() {
		}

		/**
		 * Build replay configuration.
		 *
		 * @return the replay configuration
		 */
		public ReplayConfiguration build() {
			return new ReplayConfiguration(this);
		}

		/**
		 * Sets capture.
		 *
		 * @param capture the capture
		 * @return this builder
		 */
		public ReplayConfigurationBuilder setCapture(boolean capture) {
			this.capture = capture;
			return this;
		}

		/**
		 * Sets protocol version.
		 *
		 * @param protocolVersion the protocol version
		 * @return this builder
		 */
		public ReplayConfigurationBuilder setProtocolVersion(int protocolVersion) {
			this.protocolVersion = protocolVersion;
			return this;
		}

		/**
		 * Sets retention time.
		 *
		 * @param retentionTime the retention time
		 * @return this builder
		 */
		public ReplayConfigurationBuilder setRetentionTime(int retentionTime) {
			this.retentionTime = retentionTime;
			return this;
		}

		/**
		 * Sets self monitoring.
		 *
		 * @param selfMonitoring the self monitoring
		 * @return this builder
		 */
		public ReplayConfigurationBuilder setSelfMonitoring(int selfMonitoring) {
			this.selfMonitoring = selfMonitoring;
			return this;
		}

		/**
		 * Instantiates a new Replay configuration builder.
		 *
		 * @param replayConfiguration the replay configuration
		 */
		public ReplayConfigurationBuilder(ReplayConfiguration replayConfiguration) {
			// Must copy every field; one left out here silently reverts to its default when
			// toBuilder is used.
			this.capture = replayConfiguration.capture;
			this.retentionTime = replayConfiguration.retentionTime;
			this.protocolVersion = replayConfiguration.protocolVersion;
			this.selfMonitoring = replayConfiguration.selfMonitoring;
		}
	}

}
