package app.monitoring;

/**
 * Stand-in for the beacon monitoring SDK's configuration builder that SaasBeaconConfig extends:
 * it takes the mode, the application id and the beacon URL, and build() gives a BeaconConfig of
 * those with the defaults of ConfigurationPreset (its getters, so a subclass's overrides count).
 */
public class BaseBeaconConfig extends ConfigurationPreset {
	private final MonitoringMode mode;
	private final String applicationId;
	private final String beaconUrl;

	public BaseBeaconConfig(MonitoringMode mode, String applicationId, String beaconUrl) {
		this.mode = mode;
		this.applicationId = applicationId;
		this.beaconUrl = beaconUrl;
	}

	public BeaconConfig build() {
		return new BeaconConfig(
			applicationId,
			beaconUrl,
			"",
			mode,
			isCertificateValidation(), null, null,
			getGraceTime(), getWaitTime(), isSendEmptyActions(),
			isNamePrivacy(), isApplicationMonitoring(), isActivityMonitoring(),
			isCrashReporting(), isWebRequestTiming(), getMonitoredDomains(),
			getMonitoredHttpsDomains(), isHybridApp(), isFileDomainCookies(),
			isDebugLogging(), isAutoStart(), null,
			isUserOptIn(), isStartupLoadBalancing(), getInstrumentationFlavor(),
			getSessionReplayComponentProvider(), isRageTapDetectionEnabled(), null
		);
	}
}
