/*
 * Immutable set of four integer thresholds for rage-tap detection, built only through
 * RageTapConfigurationBuilder, whose field defaults also define DEFAULT. Equality and hashing
 * cover all four fields, so two configurations built with the same values are interchangeable as
 * map keys.
 */
package app.monitoring;

public final class RageTapConfiguration {

	/**
	 * Built from an untouched builder, so it holds 100, 100, 300 and 3 for tapDuration,
	 * dispersionRadius, timespanDifference and minimumNumberOfTaps.
	 */
	static final RageTapConfiguration DEFAULT = builder().build();
	private final int tapDuration;
	private final int dispersionRadius;
	private final int timespanDifference;
	private final int minimumNumberOfTaps;
	public static RageTapConfigurationBuilder builder(){
		return new RageTapConfigurationBuilder();
	}
	public int getDispersionRadius() {
		return dispersionRadius;
	}

	public int getMinimumNumberOfTaps() {
		return minimumNumberOfTaps;
	}

	public int getTapDuration() {
		return tapDuration;
	}

	public int getTimespanDifference() {
		return timespanDifference;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final RageTapConfiguration that = (RageTapConfiguration) o;

		if (tapDuration != that.tapDuration) return false;
		if (dispersionRadius != that.dispersionRadius) return false;
		if (timespanDifference != that.timespanDifference) return false;
		return minimumNumberOfTaps == that.minimumNumberOfTaps;
	}

	@Override
	public int hashCode() {
		// Standard 31-multiplier fold in field order; for DEFAULT the result goes 100, then 3200,
		// 99500 and 3084503.
		int result = tapDuration;
		result = 31 * result + dispersionRadius;
		result = 31 * result + timespanDifference;
		result = 31 * result + minimumNumberOfTaps;
		return result;
	}

	@Override
	public String toString() {
		return "RageTapConfiguration{" +
			"tapDuration=" + tapDuration +
			", dispersionRadius=" + dispersionRadius +
			", timespanDifference=" + timespanDifference +
			", minimumNumberOfTaps=" + minimumNumberOfTaps +
			'}';
	}

	/**
	 * Copies the builder's values, so later setter calls on the same builder don't alter
	 * configurations already built.
	 */
	private RageTapConfiguration(RageTapConfigurationBuilder builder) {
		this.tapDuration = builder.tapDuration;
		this.dispersionRadius = builder.dispersionRadius;
		this.timespanDifference = builder.timespanDifference;
		this.minimumNumberOfTaps =builder. minimumNumberOfTaps;
	}

	public static class RageTapConfigurationBuilder {
		private int tapDuration        = 100;
		private int dispersionRadius   = 100;
		private int timespanDifference      = 300;
		private int minimumNumberOfTaps = 3;

		/**
		 * Each call creates a new instance, so one builder can be reused to build variations.
		 */
		public RageTapConfiguration build() {
			return new RageTapConfiguration(this);
		}

		/**
		 * Setters accept any int without range checks and return the builder for chaining.
		 */
		public RageTapConfigurationBuilder setDispersionRadius(int dispersionRadius) {
			this.dispersionRadius = dispersionRadius;
			return this;
		}

		public RageTapConfigurationBuilder setMinimumNumberOfTaps(int minimumNumberOfTaps) {
			this.minimumNumberOfTaps = minimumNumberOfTaps;
			return this;
		}

		public RageTapConfigurationBuilder setTapDuration(int tapDuration) {
			this.tapDuration = tapDuration;
			return this;
		}

		public RageTapConfigurationBuilder setTimespanDifference(int timespanDifference) {
			this.timespanDifference = timespanDifference;
			return this;
		}
	}
}
