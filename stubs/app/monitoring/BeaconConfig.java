package app.monitoring;

import agent.SessionReplayComponentProvider;

/**
 * Stand-in for the beacon monitoring SDK's beacon configuration, built by ConfigurationPreset and
 * BaseBeaconConfig from 28 positional values and read by ErrorCodeGenerator. It keeps the values
 * it is given; the four that every caller passes as null take a plain reference type, and the
 * third text is empty in every call. Random error codes are off unless the flag is set.
 */
public final class BeaconConfig {
	public boolean randomErrorCodes;

	private final String applicationId;
	private final String beaconUrl;
	private final String text;
	private final MonitoringMode mode;
	private final boolean certificateValidation;
	private final Object first;
	private final Object second;
	private final int graceTime;
	private final int waitTime;
	private final boolean sendEmptyActions;
	private final boolean namePrivacy;
	private final boolean applicationMonitoring;
	private final boolean activityMonitoring;
	private final boolean crashReporting;
	private final boolean webRequestTiming;
	private final String[] monitoredDomains;
	private final String[] monitoredHttpsDomains;
	private final boolean hybridApp;
	private final boolean fileDomainCookies;
	private final boolean debugLogging;
	private final boolean autoStart;
	private final Object third;
	private final boolean userOptIn;
	private final boolean startupLoadBalancing;
	private final ReportFormat instrumentationFlavor;
	private final SessionReplayComponentProvider sessionReplayComponentProvider;
	private final boolean rageTapDetection;
	private final Object fourth;

	public BeaconConfig(String applicationId, String beaconUrl, String text, MonitoringMode mode,
			boolean certificateValidation, Object first, Object second, int graceTime, int waitTime,
			boolean sendEmptyActions, boolean namePrivacy, boolean applicationMonitoring,
			boolean activityMonitoring, boolean crashReporting, boolean webRequestTiming,
			String[] monitoredDomains, String[] monitoredHttpsDomains, boolean hybridApp,
			boolean fileDomainCookies, boolean debugLogging, boolean autoStart, Object third,
			boolean userOptIn, boolean startupLoadBalancing, ReportFormat instrumentationFlavor,
			SessionReplayComponentProvider sessionReplayComponentProvider, boolean rageTapDetection,
			Object fourth) {
		this.applicationId = applicationId;
		this.beaconUrl = beaconUrl;
		this.text = text;
		this.mode = mode;
		this.certificateValidation = certificateValidation;
		this.first = first;
		this.second = second;
		this.graceTime = graceTime;
		this.waitTime = waitTime;
		this.sendEmptyActions = sendEmptyActions;
		this.namePrivacy = namePrivacy;
		this.applicationMonitoring = applicationMonitoring;
		this.activityMonitoring = activityMonitoring;
		this.crashReporting = crashReporting;
		this.webRequestTiming = webRequestTiming;
		this.monitoredDomains = monitoredDomains;
		this.monitoredHttpsDomains = monitoredHttpsDomains;
		this.hybridApp = hybridApp;
		this.fileDomainCookies = fileDomainCookies;
		this.debugLogging = debugLogging;
		this.autoStart = autoStart;
		this.third = third;
		this.userOptIn = userOptIn;
		this.startupLoadBalancing = startupLoadBalancing;
		this.instrumentationFlavor = instrumentationFlavor;
		this.sessionReplayComponentProvider = sessionReplayComponentProvider;
		this.rageTapDetection = rageTapDetection;
		this.fourth = fourth;
	}
}
