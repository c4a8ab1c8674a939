/*
 * Supplies a fixed set of default beacon settings through overridable getters. createDefault
 * creates a plain preset and passes each getter's value by position into the BeaconConfig
 * constructor, with empty strings, SAAS mode and nulls in the remaining slots. A subclass that
 * overrides a getter does not change createDefault, since that method always constructs
 * ConfigurationPreset itself. toString reports the same getters.
 */
package app.monitoring;

import java.util.Arrays;

import agent.SessionReplayComponentProvider;

/**
 * Default values for a beacon configuration.
 */
public class ConfigurationPreset {
	/**
	 * Shared zero-length arrays; the getters below build their own arrays instead of returning
	 * these.
	 */
	protected static final String[] emptyDomains = new String[0];
	protected static final String[] emptyHttpsDomains = new String[0];
	protected static final ReportFormat defaultFormat = ReportFormat.PLAIN;

	/**
	 * Returns a default configuration
	 * @return the default configuration
	 */
	@Deprecated
	public static BeaconConfig createDefault() {
		ConfigurationPreset config = new ConfigurationPreset();
		// Argument order must match the BeaconConfig constructor exactly; many adjacent parameters
		// are booleans, so a swapped pair would still compile.
		return new BeaconConfig(
			"",
			"",
			"",
			MonitoringMode.SAAS,
			config.isCertificateValidation(), null, null,
			config.getGraceTime(), config.getWaitTime(), config.isSendEmptyActions(),
			config.isNamePrivacy(), config.isApplicationMonitoring(), config.isActivityMonitoring(),
			config.isCrashReporting(), config.isWebRequestTiming(), config.getMonitoredDomains(),
			config.getMonitoredHttpsDomains(), config.isHybridApp(), config.isFileDomainCookies(),
			config.isDebugLogging(), config.isAutoStart(), null,
			config.isUserOptIn(), config.isStartupLoadBalancing(), config.getInstrumentationFlavor(),
			config.getSessionReplayComponentProvider(), config.isRageTapDetectionEnabled(), null
		);
	}

	public boolean isActivityMonitoring() {
		return true;
	}

	public boolean isApplicationMonitoring() {
		return true;
	}

	public boolean isAutoStart() {
		return true;
	}

	public boolean isCertificateValidation() {
		return true;
	}

	public boolean isCrashReporting() {
		return true;
	}

	public boolean isDebugLogging() {
		return false;
	}

	public boolean isFileDomainCookies() {
		return true;
	}

	public int getGraceTime() {
		return 500;
	}

	public boolean isHybridApp() {
		return true;
	}

	public ReportFormat getInstrumentationFlavor() {
		return ReportFormat.CORDOVA;
	}

	/**
	 * Builds a new array on each call, so a caller that changes the returned array doesn't affect
	 * later calls or createDefault.
	 */
	public String[] getMonitoredDomains() {
		return new String[]{
			"bank-one.example",
			"http://localhost",
			".bank-two.example",
			".intranet.example",
			".bank-three.example"
		};
	}

	/**
	 * Returns a fresh empty array rather than null, so callers can iterate it without a null
	 * check.
	 */
	public String[] getMonitoredHttpsDomains() {
		return new String[0];
	}

	public boolean isNamePrivacy() {
		return false;
	}

	public boolean isSendEmptyActions() {
		return true;
	}

	/**
	 * Returns the session replay component provider; none by default.
	 */
	public SessionReplayComponentProvider getSessionReplayComponentProvider() {
		return null;
	}


	public boolean isStartupLoadBalancing() {
		return false;
	}

	public boolean isUserOptIn() {
		return false;
	}

	public int getWaitTime() {
		return 60000;
	}

	public boolean isWebRequestTiming() {
		return true;
	}

	@Override
	public String toString() {

		// Fetched once before the string is built; with the default null it prints as "null".
		SessionReplayComponentProvider sessionReplayComponentProvider = getSessionReplayComponentProvider();

		// Arrays are formatted with Arrays.toString so their contents appear instead of array
		// identity hashes.
		return "ConfigurationPreset{" +
			", graceTime=" + getGraceTime() +
			", waitTime=" + getWaitTime() +
			", applicationMonitoring=" + isApplicationMonitoring() +
			", activityMonitoring=" + isActivityMonitoring() +
			", certificateValidation=" + isCertificateValidation() +
			", sendEmptyActions=" + isSendEmptyActions() +
			", namePrivacy=" + isNamePrivacy() +
			", crashReporting=" + isCrashReporting() +
			", webRequestTiming=" + isWebRequestTiming() +
			", monitoredDomains=" + Arrays.toString(getMonitoredDomains()) +
			", monitoredHttpsDomains=" + Arrays.toString(getMonitoredHttpsDomains()) +
			", hybridApp=" + isHybridApp() +
			", fileDomainCookies=" + isFileDomainCookies() +
			", debugLogLevel=" + isDebugLogging() +
			", autoStart=" + isAutoStart() +
			", userOptIn=" + isUserOptIn() +
			", startupLoadBalancing=" + isStartupLoadBalancing() +
			", instrumentationFlavor=" + getInstrumentationFlavor() +
			", sessionReplayComponentProvider=" + sessionReplayComponentProvider +
			", isRageTapDetectionEnabled=" + isRageTapDetectionEnabled() +
			'}';
	}

	/**
	 * Also feeds the last boolean slot in createDefault and the isRageTapDetectionEnabled entry in
	 * toString.
	 */
	public boolean isRageTapDetectionEnabled() {
		return true;
	}
}
